/*
 * JpaSqlHandler variant chosen for methods annotated with HQL. Queries are created with
 * createQuery (JPQL), entity names stand in for table names, and each row is cast straight to the
 * return type.
 */
package com.jalsania.springboot.data.database.jpa;

import com.jalsania.springboot.data.MethodContext;
import com.jalsania.springboot.data.annotation.HQL;
import com.jalsania.springboot.data.script.MethodInfo;
import com.jalsania.springboot.data.script.QueryUtils;

import java.lang.reflect.Type;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * JPA HQL(@HQL的方法): T为实体名, ?占位符按序号绑定
 */
public class JpaHqlHandler extends JpaSqlHandler {

    @Override
    public boolean support(MethodInfo methodInfo) {
        return methodInfo.getMethod().getAnnotation(HQL.class) != null;
    }

    @Override
    protected Query createQuery(EntityManager entityManager, String sql, boolean select) {
        // Placeholder index i becomes ?(i+1), so the first placeholder is ?1 and the second ?2,
        // matching JPA positional parameters.
        return entityManager.createQuery(QueryUtils.replacePlaceholders(sql, i -> "?" + (i + 1)));
    }

    @Override
    protected Object toResult(MethodContext context, Object row, Type type) {
        return resultParser.cast(row, type);
    }

    @Override
    protected String tableName(Class<?> entityClass) {
        // Book resolves to Book, not its table name t_book, because JPQL refers to entities.
        return entityClass.getSimpleName();
    }
}
