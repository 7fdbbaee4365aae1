package com.jalsania.springboot.data.test.jpa;

import com.baomidou.mybatisplus.annotation.TableName;

import javax.persistence.Table;

/**
 * 表名为类名的下划线形式, 表前缀为t_
 */
@Table(name = "t_user_role")
@TableName("t_user_role")
public class UserRole {
}
