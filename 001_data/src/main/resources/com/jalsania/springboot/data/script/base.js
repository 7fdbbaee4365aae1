// Evaluated once by ScriptEngine before the DAO templates: functions shared by all templates go here.

// -- ORDER BY: pageable的排序属性直接拼入SQL, 只接受字母、数字、下划线和点
function orderByProperty(property) {
    if (!/^[\w.]+$/.test(property)) {
        throw new Error("非法排序属性: " + property);
    }
    return property;
}
