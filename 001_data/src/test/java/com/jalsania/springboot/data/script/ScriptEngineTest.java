/*
 * Exercises the template engine without Spring. A template is parsed into a script function,
 * evaluated, then invoked with a ScriptType and argument values. The returned ScriptContext is
 * checked for its query text, its ordered placeholder values and its attrs.
 */
package com.jalsania.springboot.data.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;

import javax.script.ScriptException;

import org.junit.jupiter.api.Test;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

class ScriptEngineTest {
    final ScriptEngine engine = new ScriptEngine();

    /**
     * Parsing under the name t yields the function _t; names is a comma list matched by position
     * to args.
     */
    ScriptContext run(String template, ScriptType type, String names, Object... args) throws Exception {
        engine.eval(engine.parseScript(template, "t", Arrays.asList(names.split(","))));
        return engine.invokeFunction("_t", type, Arrays.asList(args));
    }

    @Test
    void magicTags() throws Exception {
        // {@insert} and {@text} inline their values, the second one quoted. {name} and each
        // element of {@for ids} become a ? with the value appended to placeholders.
        ScriptContext context = run("\nSELECT * FROM {@insert table}WHERE name = {name}\nAND id IN ({@for ids}) AND note = {@text note}\n",
                ScriptType.LIST, "table,name,ids,note", "t_user", "ann", Arrays.asList(3, 4), "x");
        assertEquals("SELECT * FROM t_user WHERE name = ? AND id IN ( ?,?) AND note = 'x'", context.query().toString());
        assertEquals(Arrays.asList("ann", 3, 4), context.placeholders());
    }

    @Test
    void ifTagKeepsLineOrGroup() throws Exception {
        // A trailing -- if keeps or drops its own line, or a whole parenthesised group that spans
        // lines, depending on the argument values.
        String template = "\nSELECT * FROM T WHERE 1=1\nAND age > {age} -- if age != null\n"
                + "AND (name = {name}\nOR nick = {name}) -- if name != null\n";
        ScriptContext context = run(template, ScriptType.LIST, "age,name", 3, null);
        assertEquals("SELECT * FROM T WHERE 1=1 AND age > ? ", context.query().toString());
        assertEquals(List.of(3), context.placeholders());
        context = run(template, ScriptType.LIST, "age,name", null, "x");
        assertEquals("SELECT * FROM T WHERE 1=1 AND (name = ? OR nick = ? ) ", context.query().toString());
        assertEquals(List.of("x", "x"), context.placeholders());
    }

    @Test
    void javacodeSetsAttr() throws Exception {
        // A javacode line runs with $ as the context, so its attr call lands in attrs().
        assertEquals(5, run("\nSELECT 1\n-- javacode $.attr(\"maxResults\", 5)\n", ScriptType.LIST, "a", 1).attrs().get("maxResults"));
    }

    @Test
    void countListAndOrderBy() throws Exception {
        // The COUNT SQL line is the count query, the ORDER BY line is the default sort, and LIST
        // SQL closes the list query.
        String template = "\nSELECT COUNT(*) FROM T u -- COUNT SQL\nSELECT u.* FROM T u\nORDER BY u.id DESC -- ORDER BY\n-- LIST SQL\n";
        assertEquals("SELECT COUNT(*) FROM T u ", run(template, ScriptType.COUNT, "pageable", PageRequest.of(0, 2)).query().toString());
        assertEquals("SELECT u.* FROM T u ORDER BY u.id DESC ", run(template, ScriptType.LIST, "pageable", PageRequest.of(0, 2)).query().toString());
        // A Sort replaces the default ORDER BY line and keeps the u. prefix, so age becomes u.age
        // ASC.
        assertEquals("SELECT u.* FROM T u ORDER BY u.age ASC",
                run(template, ScriptType.LIST, "pageable", PageRequest.of(0, 2, Sort.by("age"))).query().toString());
        // A sort property that holds spaces and a comma is refused with a ScriptException when the
        // function is called.
        assertThrows(ScriptException.class,
                () -> run(template, ScriptType.LIST, "pageable", PageRequest.of(0, 2, Sort.by("age DESC, id"))));
    }

    @Test
    void tagWithoutItsClauseIsRejected() {
        // Each tag without the clause it marks already fails at parse time.
        for (String template : List.of("\nFROM T -- COUNT SQL\n", "\nFROM T -- LIST SQL\n", "\nSELECT * FROM T -- ORDER BY\n")) {
            assertThrows(ParseException.class, () -> engine.parseScript(template, "t", List.of()));
        }
    }
}
