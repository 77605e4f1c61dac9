this["script.engine.core"].getService("log").add("reloaded");
