/*
 * Plain class in the scanned dao package; JpaDaoTest checks that no bean is made for it.
 */
package com.jalsania.springboot.data.test.jpa.dao;

public class NotADao {
}
