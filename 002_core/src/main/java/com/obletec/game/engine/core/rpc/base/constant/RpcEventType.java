package com.obletec.game.engine.core.rpc.base.constant;

/**
 * 
 * RPC事件类型
 *
 */
public enum RpcEventType {
	
	/** 通道建立(connectd/connect) */
	CHANNEL_CONNECTED,

	/** 通道断开/关闭(disconnected/close) */
	CHANNEL_DISCONNECTED,

	/** 异常 */
	EXCEPTION_CAUGHT
}
