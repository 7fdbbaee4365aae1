/*
 * JPA entity mapped to table t_book. No generation strategy is declared, so ids must be set before
 * persisting.
 */
package com.jalsania.example.data;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "t_book")
public class Book {
    @Id
    private Long id;
    private String title;
    private String author;
    private Integer price;
}
