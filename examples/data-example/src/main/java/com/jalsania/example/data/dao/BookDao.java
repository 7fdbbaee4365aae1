package com.jalsania.example.data.dao;

import com.alibaba.fastjson.JSONObject;
import com.jalsania.example.data.Book;
import com.jalsania.springboot.data.annotation.ExecuteUpdate;
import com.jalsania.springboot.data.annotation.Model;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Each method's query is written in its doc comment, and every {name} in it matches a parameter of
 * that method, so a renamed parameter needs its placeholder renamed as well.
 */
@Model(Book.class)
public interface BookDao {
    /**
     * <pre>
     * SELECT * FROM T WHERE 1=1
     * AND author = {author} -- if author != null
     * ORDER BY id
     * </pre>
     */
    List<Book> byAuthor(String author);

    /**
     * <pre>
     * SELECT author, COUNT(*) AS books, SUM(price) AS total_price FROM T GROUP BY author ORDER BY author
     * </pre>
     */
    List<JSONObject> authors();

    /**
     * <pre>
     * SELECT COUNT(*) FROM T WHERE price >= {minPrice} -- COUNT SQL
     * SELECT * FROM T WHERE price >= {minPrice}
     * ORDER BY id -- ORDER BY
     * -- LIST SQL
     * </pre>
     */
    Page<Book> page(Integer minPrice, Pageable pageable);

    /**
     * <pre>
     * UPDATE T SET price = price + {amount} WHERE author = {author}
     * </pre>
     */
    @ExecuteUpdate
    int raise(String author, int amount);
}
