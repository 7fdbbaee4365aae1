/*
 * Runs DAO methods without @HQL as native SQL through a JPA EntityManager. initMethodInfo stores
 * each method's table name and table prefix in its attrs when the method is set up. At call time
 * createQuery rewrites the script's query with those values and binds the script's placeholder
 * values by position. executeList and executeOne read rows as Tuples and convert each one through
 * toResult and resultParser, while executeUpdate hands query creation to daoService as a callback.
 */
package com.jalsania.springboot.data.database.jpa;

import com.jalsania.springboot.data.DatabaseHandler;
import com.jalsania.springboot.data.MethodContext;
import com.jalsania.springboot.data.ResultParser;
import com.jalsania.springboot.data.annotation.HQL;
import com.jalsania.springboot.data.script.MethodInfo;
import com.jalsania.springboot.data.script.QueryUtils;
import com.jalsania.springboot.data.script.ScriptContext;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.Tuple;
import javax.persistence.TupleElement;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;

/**
 * JPA原生SQL(@SQL或无注解的方法)
 */
public class JpaSqlHandler implements DatabaseHandler {

    /**
     * Type name of a method type variable, such as the one in <T> T get(Long id); select swaps it
     * for the entity class.
     */
    private static final String T = "T";
    @Autowired
    private DaoService daoService;
    @Autowired
    protected ResultParser resultParser;

    @Override
    public boolean support(MethodInfo methodInfo) {
        // Takes every method that lacks @HQL, so both @SQL and unannotated methods land here.
        return methodInfo.getMethod().getAnnotation(HQL.class) == null;
    }

    @Override
    public List<Object> executeList(MethodContext context, Type genericReturnType, ScriptContext scriptContext) {
        // A maxResults attr set by the template, e.g. through -- javacode $.attr("maxResults", 1),
        // overrides the method's own limit.
        int maxResults = scriptContext.attrs().containsKey("maxResults")
                ? scriptContext.attrs().getIntValue("maxResults") : context.getMaxResults();
        Pageable pageable = context.getPageable();
        // A Pageable wins over maxResults: PageRequest.of(1, 2) reads from offset 2 and returns at
        // most 2 rows.
        if (pageable != null) {
            return select(context, genericReturnType, scriptContext, (int) pageable.getOffset(), pageable.getPageSize());
        }
        return select(context, genericReturnType, scriptContext, 0, maxResults);
    }

    @Override
    public Object executeOne(MethodContext context, Type genericReturnType, ScriptContext scriptContext) {
        // Zero means no row limit, and an empty result returns null rather than failing.
        List<Object> list = select(context, genericReturnType, scriptContext, 0, 0);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public int executeUpdate(MethodContext context, Type genericReturnType, ScriptContext scriptContext) {
        // Built with select=false, so the native query carries no result class and uses whatever
        // EntityManager daoService passes in.
        return daoService.executeUpdate(entityManager -> createQuery(entityManager, context, scriptContext, false));
    }

    private List<Object> select(MethodContext context, Type type, ScriptContext scriptContext, int firstResult, int maxResults) {
        Query query = createQuery(daoService.getEntityManager(), context, scriptContext, true);
        query.setFirstResult(firstResult);
        // Zero or less leaves the query unlimited, which executeOne relies on.
        if (maxResults > 0) {
            query.setMaxResults(maxResults);
        }
        Type itemType = T.equals(type.getTypeName()) ? context.getEntityClass() : type;
        List<Object> list = new ArrayList<>();
        for (Object row : query.getResultList()) {
            list.add(toResult(context, row, itemType));
        }
        return list;
    }

    private Query createQuery(EntityManager entityManager, MethodContext context, ScriptContext scriptContext, boolean select) {
        Map<String, Object> attrs = context.getAttrs();
        // Line breaks become spaces first, so a T at the end of one line still matches " T ". With
        // tableName t_user, "FROM T WHERE" becomes "FROM t_user WHERE", and with tablePrefix t_,
        // "$.user" becomes "t_user".
        String sql = scriptContext.query().toString().replaceAll("[\r\n]", " ")
                .replace(" T ", " " + attrs.get("tableName") + " ")
                .replaceAll("\\$\\.(\\S+)", attrs.get("tablePrefix") + "$1");
        Query query = createQuery(entityManager, sql, select);
        // JPA positional parameters start at 1, so the i-th placeholder value fills the (i+1)-th ?
        // in the query.
        for (int i = 0; i < scriptContext.placeholders().size(); i++) {
            query.setParameter(i + 1, scriptContext.placeholders().get(i));
        }
        return query;
    }

    protected Query createQuery(EntityManager entityManager, String sql, boolean select) {
        // Selects ask for Tuple rows so that toResult can read columns by alias.
        return select ? entityManager.createNativeQuery(sql, Tuple.class) : entityManager.createNativeQuery(sql);
    }

    protected Object toResult(MethodContext context, Object row, Type type) {
        Tuple tuple = (Tuple) row;
        // Scalar targets, such as long for COUNT(*), take only the first column.
        if (resultParser.isPrimitive(type)) {
            return resultParser.cast(tuple.get(0), type);
        }
        // LinkedHashMap keeps the column order of the SELECT list.
        Map<String, Object> record = new LinkedHashMap<>();
        for (TupleElement<?> element : tuple.getElements()) {
            record.put(element.getAlias(), tuple.get(element));
        }
        return resultParser.cast(context.toRow(record), type);
    }

    @Override
    public void initMethodInfo(MethodInfo methodInfo) {
        // Runs once per method; createQuery later reads both values back through
        // context.getAttrs().
        String tableName = tableName(methodInfo.getEntityClass());
        methodInfo.getAttrs().put("tableName", tableName);
        methodInfo.getAttrs().put("tablePrefix", QueryUtils.tablePrefix(tableName, methodInfo.getEntityClass().getSimpleName()));
    }

    protected String tableName(Class<?> entityClass) {
        Table table = entityClass.getAnnotation(Table.class);
        // A non-empty @Table name wins, so User maps to t_user; otherwise the simple class name is
        // used.
        return table != null && !table.name().isEmpty() ? table.name() : entityClass.getSimpleName();
    }
}
