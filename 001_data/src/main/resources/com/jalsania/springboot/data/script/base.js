// Evaluated once by ScriptEngine before the DAO templates: functions shared by all templates go here.
