package com.jalsania.springboot.data.test.jpa.dao;

import com.alibaba.fastjson.JSONObject;
import com.jalsania.springboot.data.annotation.ExecuteUpdate;
import com.jalsania.springboot.data.annotation.HQL;
import com.jalsania.springboot.data.annotation.MaxResults;
import com.jalsania.springboot.data.annotation.Model;
import com.jalsania.springboot.data.annotation.PropertyNamingStrategyByCamelCase;
import com.jalsania.springboot.data.annotation.PropertyNamingStrategyByNoChange;
import com.jalsania.springboot.data.test.jpa.User;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

@Model(User.class)
public interface UserDao {
    /**
     * <pre>
     * SELECT * FROM T WHERE 1=1
     * AND age >= {minAge} -- if minAge != null
     * ORDER BY id
     * </pre>
     */
    List<User> findByAge(Integer minAge);

    /**
     * <pre>
     * SELECT id, user_name,
     * tags -- handle (to JSONArray order by rank desc, name)
     * FROM $.user WHERE id = {id}
     * </pre>
     */
    JSONObject json(Long id);

    /**
     * <pre>
     * SELECT id, user_name FROM T ORDER BY id
     * </pre>
     */
    List<JSONObject> rows();

    /**
     * <pre>
     * SELECT id, user_name FROM T ORDER BY id
     * </pre>
     */
    @PropertyNamingStrategyByCamelCase
    List<JSONObject> camelRows();

    /**
     * <pre>
     * SELECT id, user_name FROM T ORDER BY id
     * </pre>
     */
    @PropertyNamingStrategyByNoChange
    List<JSONObject> noChangeRows();

    /**
     * <pre>
     * SELECT id FROM T WHERE id IN ({@for ids}) ORDER BY id
     * </pre>
     */
    List<Long> ids(List<Long> ids);

    /**
     * <pre>
     * SELECT user_name FROM T ORDER BY id
     * </pre>
     */
    @MaxResults(2)
    List<String> names();

    /**
     * <pre>
     * SELECT user_name FROM T ORDER BY id
     * -- javacode $.attr("maxResults", 1)
     * </pre>
     */
    List<String> firstName();

    /**
     * <pre>
     * SELECT COUNT(*) FROM T
     * </pre>
     */
    long count();

    /**
     * <pre>
     * SELECT * FROM T WHERE id = {id}
     * </pre>
     */
    <T> T get(Long id);

    /**
     * <pre>
     * SELECT COUNT(*) FROM T WHERE age >= {minAge} -- COUNT SQL
     * SELECT * FROM T WHERE age >= {minAge}
     * ORDER BY id DESC -- ORDER BY
     * -- LIST SQL
     * </pre>
     */
    Page<User> page(Integer minAge, Pageable pageable);

    /**
     * <pre>
     * UPDATE T SET user_name = {name} WHERE id = {id}
     * </pre>
     */
    @ExecuteUpdate
    int rename(Long id, String name);

    /**
     * <pre>
     * FROM T WHERE age >= {age} ORDER BY id
     * </pre>
     */
    @HQL
    List<User> hqlByAge(Integer age);

    /**
     * <pre>
     * SELECT COUNT(*) FROM T
     * </pre>
     */
    @HQL
    long hqlCount();
}
