/*
 * Turns SQL templates, stored in Base64 in a DAO interface's "<SimpleName>.comment.properties"
 * resource, into JavaScript functions inside a Nashorn engine, then runs them to build query text.
 * evalFromCommentMethod decodes a method's comment and takes the text between <pre> and </pre>.
 * parseScript then rewrites "-- " tags and {…} magic tags through the parser lists before turning
 * the remaining lines into append calls. The generated function is evaluated into the engine, and
 * its MethodInfo is cached under method.toString(). invoke later calls that function with a fresh
 * ScriptContext, so evalFromCommentInterface must first have run for the method's interface.
 */
package com.jalsania.springboot.data.script;

import cn.hutool.core.text.StrSpliter;
import cn.hutool.crypto.SecureUtil;

import com.jalsania.springboot.data.Config;
import com.jalsania.springboot.data.annotation.MSQL;
import com.jalsania.springboot.data.script.magic.MagicAppendParser;
import com.jalsania.springboot.data.script.magic.MagicDefaultParser;
import com.jalsania.springboot.data.script.magic.MagicForParser;
import com.jalsania.springboot.data.script.magic.MagicInsertParser;
import com.jalsania.springboot.data.script.magic.MagicTextParser;
import com.jalsania.springboot.data.script.tag.QueryCountSqlParser;
import com.jalsania.springboot.data.script.tag.QueryDefaultParser;
import com.jalsania.springboot.data.script.tag.QueryIfParser;
import com.jalsania.springboot.data.script.tag.QueryJavacodeParser;
import com.jalsania.springboot.data.script.tag.QueryListSqlParser;
import com.jalsania.springboot.data.script.tag.QueryOrderByParser;
import com.jalsania.springboot.data.script.tag.QueryToParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.annotation.Resource;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngine;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class ScriptEngine {
	private static final Logger log = LoggerFactory.getLogger(ScriptEngine.class);

	/**
	 * A tag is "-- " plus the rest of its line.
	 */
	public static final Pattern PATTERN_TAG = Pattern.compile("(-- [^\n]*)");

	/**
	 * A magic tag is a brace pair on one line with no '}' or '^' inside.
	 */
	public static final Pattern PATTERN_MAGIC = Pattern.compile("(\\{[^}^\n]*\\})");

	private static final ScriptEngineManager SCRIPT_ENGINE_MANAGER = new ScriptEngineManager();

	/**
	 * Each ScriptEngine has its own Nashorn engine, and functions defined by eval stay in it,
	 * which is how invoke finds what evalFromCommentMethod compiled.
	 */
	private NashornScriptEngine engine = (NashornScriptEngine) SCRIPT_ENGINE_MANAGER.getEngineByName("js");

	/**
	 * Keyed by Method.toString(), which includes the declaring class and parameter types, so
	 * overloads get separate entries.
	 */
	private Map<String, MethodInfo> methodInfoHashMap = new HashMap<>();

	/**
	 * Order matters: parseScript offers each match to these parsers in list order and stops at the
	 * first one that accepts it.
	 */
	public List<IParser> tagParsers = new ArrayList<>();

	public List<IParser> magicParsers = new ArrayList<>();

	/**
	 * Injected by the container; evalFromCommentMethod and getMethodInfo read it, so they must not
	 * run before injection.
	 */
	@Resource
	private Config config;

	@SneakyThrows
	public ScriptEngine() {
		// 脚本引擎初始化
		InputStream baseJsIs = ScriptEngine.class.getResourceAsStream("base.js");
		// base.js, loaded from beside this class, is evaluated before any generated function and
		// shares the engine's global scope with them.
		InputStreamReader streamReader = new InputStreamReader(baseJsIs);
		engine.eval(streamReader);
		streamReader.close();
		// QueryDefaultParser and MagicDefaultParser are added last, so each is tried only after
		// the others in its list.
		tagParsers.add(new QueryOrderByParser());
		tagParsers.add(new QueryCountSqlParser());
		tagParsers.add(new QueryListSqlParser());
		tagParsers.add(new QueryIfParser());
		tagParsers.add(new QueryJavacodeParser());
		tagParsers.add(new QueryToParser());
		tagParsers.add(new QueryDefaultParser());

		magicParsers.add(new MagicAppendParser());
		magicParsers.add(new MagicForParser());
		magicParsers.add(new MagicInsertParser());
		magicParsers.add(new MagicTextParser());
		magicParsers.add(new MagicDefaultParser());
	}

	public void evalFromCommentInterface(Class<?> clazz) throws IOException {
		Properties properties = readCommentInterfaceProperties(clazz);
		// getMethods also returns inherited public methods. Methods without a template return null
		// and are not cached.
		for (Method method : clazz.getMethods()) {
			MethodInfo methodInfo = evalFromCommentMethod(method, properties);
			if (methodInfo != null) {
				methodInfoHashMap.put(method.toString(), methodInfo);
			}
		}
	}

	public MethodInfo evalFromCommentMethod(Method method, Properties properties) {
		// find(String, int) gives "find##java.lang.String#int": a "#" after the name, then "#"
		// plus each parameter type. A method without parameters gives "find#".
		String propKey = method.getName() + "#";
		for (Parameter parameter : method.getParameters()) {
			propKey += "#" + parameter.getParameterizedType().getTypeName();
		}
		String comment = properties.getProperty(propKey);
		if (StringUtils.isEmpty(comment)) {
			return null;
		}
		// 注释内容以Base64存储,解码
		comment = new String(Base64.getDecoder().decode(comment), StandardCharsets.UTF_8);

		String names = properties.getProperty("parameter.names#" + propKey, "");
		// Names are listed comma-separated under "parameter.names#" plus the same key, trimmed and
		// with empty entries dropped. A missing entry gives an empty list.
		List<String> paramNames = StrSpliter.split(names, ',', 0, true, true);

		// 提取SQL
		int preStart = comment.indexOf("<pre>");
		int preEnd = comment.indexOf("</pre>");
		if (preStart < 0) {
			return null;
		}
		String preComment = null;
		String script = null;
		ScriptInfo context;
		try {
			// Skips the 5 characters of "<pre>"; only the first <pre> block is used.
			preComment = comment.substring(preStart + 5, preEnd);
			// An MSQL annotation turns off magic-tag parsing. The MD5 of method.toString() gives
			// each method its own function name.
			context = new ScriptInfo(method.getAnnotation(MSQL.class) != null, preComment,
					SecureUtil.md5(method.toString()), paramNames);
			script = parseScript(context);
		} catch (Exception e) {
			log.info("method={}", method);
			log.info("preComment=\n{}", comment);
			log.info("script=\n{}", script);
			throw new RuntimeException(e);
		}

		// 检验编译通过
		try {
			// Evaluating the script both checks that the generated code compiles and defines the
			// function in the engine for later invoke calls. On failure, each script line is
			// logged with its number from 0.
			engine.eval(script);
		} catch (Exception e) {
			int i = 0;
			log.error("脚本错误,method={}", method);
			for (String x : script.split("\n")) {
				log.error(i + " " + x);
				i++;
			}
			throw new RuntimeException(e);
		}
		MethodInfo methodInfo = new MethodInfo(method, script, context.getPropertyHandlers(), paramNames);
		// When MethodInfo has no naming strategy, the configured default is used.
		if (methodInfo.getPropertyNamingStrategy() == null) {
			methodInfo.setPropertyNamingStrategy(config.getQueryResultJSONObjectPropertyNamingStrategy());
		}
		return methodInfo;

	}

	public String parseScript(String script, String functionId, List<String> names) {
		return parseScript(new ScriptInfo(script, functionId, names));
	}

	public String parseScript(boolean ignoreMagicTag, String script, String functionId, List<String> names) {
		return parseScript(new ScriptInfo(ignoreMagicTag, script, functionId, names));
	}

	/**
	 * <p>
	 * 解析脚本为Java代码
	 */
	public String parseScript(ScriptInfo context) {
		// Emits a header such as "function _<id>($", then ",name" per parameter, then "){". So $
		// is always the first argument, and callers pass the ScriptContext there.
		context.println("function _" + context.getFunctionId() + "($");
		for (String name : context.getNames()) {
			context.println(",{}", name);
		}
		context.println("){");

		// Repeats until no "-- " tag remains, so a parser that accepts a match must leave a
		// newScript without that tag, or the loop does not end.
		while (true) {
			QueryMatchContext matchContext = QueryMatchContext.matcher(PATTERN_TAG, context);
			if (!matchContext.isFind()) {
				break;
			}
			for (IParser parser : tagParsers) {
				if (parser.parse(matchContext, context)) {
					context.setScript(matchContext.getNewScript().toString());
					break;
				}
			}

		}
		while (!context.isIgnoreMagicTag()) {
			QueryMatchContext matchContext = QueryMatchContext.matcher(PATTERN_MAGIC, context);
			if (!matchContext.isFind()) {
				break;
			}
			String content = matchContext.getContent().trim();
			// Trims the content and strips its braces, so "{ name }" hands "name" to the parsers.
			matchContext.setContent(content.substring(1, content.length() - 1).trim());
			for (IParser parser : magicParsers) {
				if (parser.parse(matchContext, context)) {
					context.setScript(matchContext.getNewScript().toString());
					break;
				}
			}
		}

		// Puts every ##JAVACODE marker at the start of a line, so the per-line pass below sees it
		// even when a parser left it mid-line.
		context.setScript(context.getScript().replaceAll("##JAVACODE", "\n##JAVACODE"));
		for (String item : context.getScript().split("\n")) {
			item = item.trim();
			if (item.equals("")) {
				continue;
			}
			// Text after "##JAVACODE>>" is copied into the function as code. Every other non-blank
			// line becomes an append call with its double quotes escaped and a trailing space, so
			// select a from t becomes $.query().append("select a from t ");.
			if (item.startsWith("##JAVACODE>>")) {
				String str = item.substring("##JAVACODE>>".length());
				if (!item.equals("")) {
					context.println("{}", str);
				}
			} else {
				context.println("$.query().append(\"{} \");", codeFormat(item));
			}
		}
		context.println("}");

		return context.getCodeWriter().toString();
	}

	public void eval(String script) throws ScriptException {
		engine.eval(script);
	}

	/**
	 * Calls functionId as given, with no "_" added. It passes a new ScriptContext ahead of args
	 * and returns that context once the function has filled it.
	 */
	public ScriptContext invokeFunction(String functionId, ScriptType queryType, List<Object> args)
			throws ScriptException, NoSuchMethodException {

		Object[] invokeArgs = new Object[args.size() + 1];

		ScriptContext queryContext = new ScriptContext(queryType);
		invokeArgs[0] = queryContext;
		for (int i = 0; i < args.size(); i++) {
			invokeArgs[i + 1] = args.get(i);
		}
		engine.invokeFunction(functionId, invokeArgs);
		return queryContext;
	}

	/**
	 * 从DAO接口文档中尝试获取方法注释
	 */
	public static Properties readCommentInterfaceProperties(Class<?> daoClass) throws IOException {
		Properties properties = new Properties();
		String file = daoClass.getSimpleName() + ".comment.properties";
		InputStream is = daoClass.getResourceAsStream(file);
		Assert.notNull(is, file + " not exist! please check [comment-helper]");
		properties.load(is);

		return properties;
	}

	/**
	 * The method must already be registered by evalFromCommentInterface, since its cached
	 * MethodInfo supplies the function name and script.
	 */
	public ScriptContext invoke(Method method, ScriptType queryType, Object[] args) {
		MethodInfo methodInfo = methodInfoHashMap.get(method.toString());

		Object[] invokeArgs = new Object[args.length + 1];

		ScriptContext queryContext = new ScriptContext(queryType);
		invokeArgs[0] = queryContext;
		for (int i = 0; i < args.length; i++) {
			invokeArgs[i + 1] = args[i];
		}
		try {
			// Adds the same "_" prefix that parseScript puts on generated function names. On
			// failure, the generated script is logged line by line and the error is rethrown
			// unchecked.
			engine.invokeFunction("_" + methodInfo.getScriptMethod(), invokeArgs);
		} catch (Exception e) {
			int i = 0;
			for (String x : methodInfo.getScript().split("\n")) {
				log.error(i + " " + x);
				i++;
			}
			throw new RuntimeException(e);
		}
		StringBuilder query = queryContext.query();
		// The query is trimmed, given one trailing space, then stripped of leading '-' characters,
		// so "  -select 1 " becomes "select 1 ".
		String temp = query.toString().trim();
		query.delete(0, query.length());
		query.append(temp);
		query.append(" ");
		while (query.indexOf("-") == 0) {
			query.delete(0, 1);
		}
		return queryContext;
	}

	public MethodInfo getMethodInfo(Method method) throws IOException {
		// In debug mode, the template is reread and recompiled on each call, and the result is not
		// cached. Otherwise the cached entry is returned, or null for an unregistered method.
		if (config.isDebug()) {
			Properties properties = readCommentInterfaceProperties(method.getDeclaringClass());
			return evalFromCommentMethod(method, properties);
		}
		return methodInfoHashMap.get(method.toString());
	}

	/**
	 * Only double quotes are escaped, for use inside the double-quoted strings that parseScript
	 * builds.
	 */
	public static String codeFormat(String line) {
		return line.replace("\"", "\\\"");
	}
}
