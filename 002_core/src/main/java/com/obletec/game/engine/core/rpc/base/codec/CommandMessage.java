package com.obletec.game.engine.core.rpc.base.codec;

/**
 * 基于消息命令的消息对象接口
 */
public interface CommandMessage extends Message {
    /**
     * 获取消息命令
     *
     * @return int
     */
    int getHeader();
}
