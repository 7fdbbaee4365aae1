/*
 * Holds the script engine and all DatabaseHandler beans, and DaoInvocationHandler asks it for both
 * on every call.
 */
package com.jalsania.springboot.data;

import com.jalsania.springboot.data.script.MethodInfo;
import com.jalsania.springboot.data.script.ScriptEngine;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class CommentDaoManager {
    private static final Logger log= LoggerFactory.getLogger(CommentDaoManager.class);
    @Autowired
    private ScriptEngine scriptEngine;

    /**
     * With required=false an absent bean type leaves the empty list in place rather than failing
     * startup.
     */
    @Autowired(required = false)
    private List<DaoInvocationHandler> invocationHandlers=new ArrayList<>();
    @Autowired(required = false)
    List<DatabaseHandler> databaseHandlers=new ArrayList<>();

    @PostConstruct
    public void init(){
        log.info("invocationHandlers.size={}" ,invocationHandlers.size());

    }

    public ScriptEngine getScriptEngine() {
        return scriptEngine;
    }

    /**
     * Returns the first handler, in injection order, whose support accepts the method; with no
     * match, including an empty list, it throws.
     */
    public DatabaseHandler getDatabaseHandler(MethodInfo methodInfo){
        for(DatabaseHandler handler:databaseHandlers){
            if(handler.support(methodInfo)){
                return  handler;
            }
        }
        throw new RuntimeException("handler no found!");
    }





}
