/*
 * Unchecked exception carrying only a message, so parse failures need no throws clause.
 */
package com.jalsania.springboot.data.script;

public class ParseException extends RuntimeException {
    public ParseException(String info) {
        super(info);
    }

}
