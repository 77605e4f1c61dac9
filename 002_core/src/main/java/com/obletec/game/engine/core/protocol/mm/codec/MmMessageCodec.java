/*
 * Encodes an MmMessage as an int class id, looked up in the MmCodecManager singleton, followed by
 * the message's own marshalled bytes. Decoding reverses this: it reads the id, resolves the class
 * through the same manager, creates an instance with its no-argument constructor and lets it
 * unmarshal the bytes. Both ends therefore need the same id registrations.
 */
package com.obletec.game.engine.core.protocol.mm.codec;

import com.obletec.game.engine.core.protocol.mm.MmCodec;
import com.obletec.game.engine.core.protocol.mm.MmCodecManager;
import com.obletec.game.engine.core.protocol.mm.MmCodedInput;
import com.obletec.game.engine.core.protocol.mm.MmCodedOutput;
import com.obletec.game.engine.core.protocol.mm.MmMessage;

import java.io.IOException;

/**
 * MM请求/响应消息编/解码器
 */
public class MmMessageCodec implements MmCodec {

    @Override
    public void encode(MmCodedOutput out, Object obj) throws IOException {
        MmMessage message = (MmMessage) obj;
        //获取MmMessage的编码id
        int clsId = MmCodecManager.getInstance().getMmMessageClsId(message.getClass());
        // The id must come first because decode reads it before the payload to pick the class.
        out.writeInt(clsId);
        //写入mm信息
        out.writeBytes(message.marshal());
    }

    @Override
    public Object decode(MmCodedInput in) throws IOException {
        int clsId = in.readInt();
        Class<? extends MmMessage> mmClass = MmCodecManager.getInstance().getMmMessageClassByClsId(clsId);
        MmMessage message;
        try {
            // Needs an accessible no-argument constructor. Any failure is rethrown as IOException
            // carrying only the message text, including the NullPointerException raised if the
            // manager returned a null class.
            message = mmClass.newInstance();
        } catch (Exception e) {
            throw new IOException("Error instance MmMessage: " + e.getMessage());
        }
        message.unmarshal(in.readBytes());
        return message;
    }
}
