package com.obletec.game.engine.core.rpc.base.codec;

/**
 * 消息对象接口，该接口需要被所有消息对象实现
 */
public interface MessageLite {
    /**
     * 获取消息对象的字节码形式。
     */
    byte[] marshal() throws Exception;

    /**
     * 填充数据到消息对象
     *
     * @param bytes
     */
    void unmarshal(byte[] bytes) throws Exception;
}
