/*
 * Example application that enables the comment DAO for BookDao and, on startup, runs each BookDao
 * method and prints the results.
 */
package com.jalsania.example.data;

import com.jalsania.example.data.dao.BookDao;
import com.jalsania.springboot.data.EnableCommentDao;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

@SpringBootApplication
@EnableCommentDao(BookDao.class)
public class DataExampleApp implements CommandLineRunner {

    private final BookDao bookDao;

    public DataExampleApp(BookDao bookDao) {
        this.bookDao = bookDao;
    }

    public static void main(String[] args) {
        SpringApplication.run(DataExampleApp.class, args);
    }

    @Override
    public void run(String... args) {
        System.out.println("byAuthor(Austen) = " + bookDao.byAuthor("Austen"));
        // Covers the null-argument case of byAuthor.
        System.out.println("byAuthor(null)   = " + bookDao.byAuthor(null));
        System.out.println("authors()        = " + bookDao.authors());
        // page is called twice on this statement, so the query runs twice: once for the content
        // and once for the total.
        System.out.println("page(9, 0..2)    = " + bookDao.page(9, PageRequest.of(0, 2)).getContent()
                + " of " + bookDao.page(9, PageRequest.of(0, 2)).getTotalElements());
        // Same first page, sorted by price in descending order, to show a Sort passed through the
        // Pageable.
        System.out.println("page by price    = " + bookDao.page(9, PageRequest.of(0, 2, Sort.by(Sort.Direction.DESC, "price"))).getContent());
        // raise runs before the final byAuthor, so that listing reflects whatever the update
        // changed.
        System.out.println("raise(Austen, 1) = " + bookDao.raise("Austen", 1));
        System.out.println("byAuthor(Austen) = " + bookDao.byAuthor("Austen"));
    }
}
