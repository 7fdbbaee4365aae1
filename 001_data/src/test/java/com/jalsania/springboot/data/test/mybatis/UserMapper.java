package com.jalsania.springboot.data.test.mybatis;

import com.alibaba.fastjson.JSONObject;
import com.jalsania.springboot.data.annotation.ExecuteUpdate;
import com.jalsania.springboot.data.annotation.MSQL;
import com.jalsania.springboot.data.annotation.MaxResults;
import com.jalsania.springboot.data.annotation.Model;
import com.jalsania.springboot.data.annotation.PropertyNamingStrategyByCamelCase;
import com.jalsania.springboot.data.annotation.SQL;
import com.jalsania.springboot.data.test.jpa.User;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

@Mapper
@Model(User.class)
public interface UserMapper {
    /**
     * <pre>
     * SELECT * FROM T WHERE age >= {minAge} ORDER BY id
     * </pre>
     */
    @SQL
    @MaxResults(2)
    List<User> list(Integer minAge);

    /**
     * <pre>
     * SELECT user_name FROM T {@insert orderBy}
     * -- javacode $.attr("maxResults", 1)
     * </pre>
     */
    @SQL
    @MaxResults(2)
    List<String> firstName(String orderBy);

    /**
     * <pre>
     * SELECT COUNT(*) FROM T -- COUNT SQL
     * SELECT id, user_name FROM $.user ORDER BY id -- LIST SQL
     * </pre>
     */
    @SQL
    Page<JSONObject> page(Pageable pageable);

    /**
     * <pre>
     * SELECT id, user_name FROM T WHERE id = {id}
     * </pre>
     */
    @SQL
    @PropertyNamingStrategyByCamelCase
    JSONObject camel(Long id);

    /**
     * <pre>
     * SELECT COUNT(*) FROM T
     * </pre>
     */
    @SQL
    long count();

    /**
     * <pre>
     * UPDATE T SET age = {age} WHERE id = {id}
     * </pre>
     */
    @SQL
    @ExecuteUpdate
    int setAge(Long id, Integer age);

    /**
     * <pre>
     * <script>SELECT * FROM T
     * <where><if test="name != null">user_name = #{name}</if></where>
     * ORDER BY id</script>
     * </pre>
     */
    @MSQL
    List<User> byName(String name);
}
