var core = this["script.engine.core"];
var log = core.getService("log");
core.nextTick(function () {
	log.add("nextTick");
});
core.asyncTick(function () {
	log.add("asyncTick");
});
var cleared = core.addTimer(function () {
	log.add("cleared");
}, 50, 0);
core.clearTimer(cleared);
core.addTimer(function () {
	log.add("timer");
}, 0, 10);
