package com.jalsania.springboot.data.script;

/**
 * <p>
 * 脚本类型
 */
public enum ScriptType {

	/**
	 * 查询列表
	 */
	LIST,

	/**
	 * 查询数量
	 */
	COUNT;
}
