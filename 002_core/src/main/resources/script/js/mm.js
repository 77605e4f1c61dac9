/*
 * MmScriptEngine.exec runs this file: arguments[0] is the main script file, the rest are its
 * arguments. It makes the global process object, evaluates the main file through the engine core
 * and ends with the process object, whose dispatch(eventName, args...) runs that event's listeners.
 */
var process = (function (core, args) {
	var argv = [];
	for (var i = 1; i < args.length; i++) {
		argv.push(args[i]);
	}
	var listeners = {};

	return {
		main: args[0],
		argv: argv,
		on: function (eventName, listener) {
			(listeners[eventName] = listeners[eventName] || []).push(listener);
			return this;
		},
		dispatch: function (eventName) {
			var params = Array.prototype.slice.call(arguments, 1);
			if (eventName === "reload") {
				core.evalScriptFile(params[0]);
			}
			var list = (listeners[eventName] || []).slice();
			for (var i = 0; i < list.length; i++) {
				list[i].apply(this, params);
			}
		}
	};
})(this["script.engine.core"], arguments);

this["script.engine.core"].evalScriptFile(process.main);

process;
