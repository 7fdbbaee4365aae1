/*
 * Holds the container-injected EntityManager; reads create queries on it directly, while updates
 * go through executeUpdate inside a Spring transaction.
 */
package com.jalsania.springboot.data.database.jpa;

import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.transaction.annotation.Transactional;

/**
 * 持有JPA EntityManager, 查询在其上创建, 更新在事务中执行并提交
 */
public class DaoService {

    @PersistenceContext
    private EntityManager entityManager;

    public EntityManager getEntityManager() {
        return entityManager;
    }

    /**
     * The query is built inside the callback so that it is created within the transaction opened
     * by the Spring proxy. Returns the affected row count.
     */
    @Transactional
    public int executeUpdate(Function<EntityManager, Query> queryCreator) {
        return queryCreator.apply(entityManager).executeUpdate();
    }
}
