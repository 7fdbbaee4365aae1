/*
 * JPA entity and MyBatis-Plus table for t_user, with both annotations naming the same table;
 * Lombok supplies the accessors the tests call.
 */
package com.jalsania.springboot.data.test.jpa;

import com.baomidou.mybatisplus.annotation.TableName;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "t_user")
@TableName("t_user")
public class User {
    @Id
    private Long id;
    private String userName;
    private Integer age;
    private String tags;
}
