var core = this["script.engine.core"];
var log = core.getService("log");
log.add("main:" + process.argv.join(","));
process.on("reload", function (file) {
	log.add("reload:" + file);
});
process.on("exit", function () {
	log.add("exit");
});
