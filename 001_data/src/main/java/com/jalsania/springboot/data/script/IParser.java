package com.jalsania.springboot.data.script;

public interface IParser {
	boolean parse(QueryMatchContext context, ScriptInfo scriptInfo);
}
