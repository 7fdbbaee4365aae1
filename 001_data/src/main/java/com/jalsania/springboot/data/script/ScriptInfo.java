/*
 * Carries the state of one parseScript run: the script the parsers rewrite, the function id and
 * parameter names used in the generated header, and the magic-tag flag. A StringWriter collects
 * the generated JavaScript line by line. After parsing, evalFromCommentMethod passes the
 * propertyHandlers map on to MethodInfo.
 */
package com.jalsania.springboot.data.script;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.helpers.MessageFormatter;

/**
 * <p>
 * 脚本执行上下文 -------------------------------------------------<br>
 * ↓↓↓↓↓--- 基础信息 ↓↓↓↓↓<br>
 * <br>
 * 基础信息是解析脚本前的基本信息，一般不会变化<br>
 * -------------------------------------------------<br>
 * ↓↓↓↓↓--- 会变化的信息 ↓↓↓↓↓<br>
 * 解析过程中继续添加的信息。<br>
 * -------------------------------------------------↑
 * 
 * @see ScriptInfo#functionId functionId 方法ID （使用md5）
 * @see ScriptInfo#script script 解析前的脚本
 * @see ScriptInfo#names names 参数名称
 * @see ScriptInfo#codeWriter codeWriter JavaCode生成器
 */
public class ScriptInfo {
	/**
	 * JavaCode生成器
	 * 
	 */
	private StringWriter codeWriter = new StringWriter();

	/**
	 * 解析前的脚本
	 */
	private String script;

	/**
	 * 方法ID （使用md5）
	 */
	private String functionId;

	/**
	 * 参数名称
	 */
	private List<String> names;

	/**
	 * 是否忽略魔法标签
	 */
	private boolean ignoreMagicTag;

	/**
	 * 返回值处理器
	 */
	private Map<String, PropertyHandler> propertyHandlers = new HashMap<>();

	public ScriptInfo(boolean ignoreMagicTag, String script, String functionId, List<String> names) {
		super();
		this.ignoreMagicTag = ignoreMagicTag;
		this.script = script;
		this.functionId = functionId;
		this.names = names;
	}

	/**
	 * Magic tags are parsed unless the four-argument constructor turns them off.
	 */
	public ScriptInfo(String script, String functionId, List<String> names) {
		this(false, script, functionId, names);
	}

	/**
	 * 在JavaCode生成器中写入一行<br>
	 * 使用slf4j的占位符。
	 */
	public void println(String str, Object... args) {
		// Each {} in str takes the next argument, so println(",{}", "id") writes ",id" followed by
		// a newline.
		String line = MessageFormatter.arrayFormat(str, args).getMessage();
		codeWriter.append(line);
		codeWriter.append("\n");
	}

	public StringWriter getCodeWriter() {
		return codeWriter;
	}

	public String getScript() {
		return script;
	}

	/**
	 * Called after each accepted match, so the next search runs on the rewritten text.
	 */
	public void setScript(String script) {
		this.script = script;
	}

	public String getFunctionId() {
		return functionId;
	}

	public List<String> getNames() {
		return names;
	}

	public boolean isIgnoreMagicTag() {
		return ignoreMagicTag;
	}

	/**
	 * Returns the live map, so entries put through it stay in this ScriptInfo.
	 */
	public Map<String, PropertyHandler> getPropertyHandlers() {
		return propertyHandlers;
	}

}
