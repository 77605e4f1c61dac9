/*
 * Common base for listeners and services, exposing their short[] scope.
 */
package com.obletec.game.engine.core.rpc.simple.service;

public interface SimpleRpc {

	short[] getScope();
}
