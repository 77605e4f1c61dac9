package com.obletec.game.engine.core.rpc.base.codec;

import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 消息对象接口，该接口需要被所有消息对象实现
 */
public interface Message {
    /**
     * 序列化消息对象
     *
     * @param output
     * @throws Exception
     */
    void marshal(ObjectOutput output) throws Exception;

    /**
     * 解序列化消息对象
     *
     * @param input
     * @throws Exception
     */
    void unmarshal(ObjectInput input) throws Exception;
}
