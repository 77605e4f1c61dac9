/*
 * Transfers a DOM Document as text: encode serializes it with CoreUtils and writes the string via
 * writeUTF, and decode reads the string and parses it back into a Document.
 */
package com.obletec.game.engine.core.protocol.mm.codec;

import com.obletec.game.engine.core.protocol.mm.MmCodec;
import com.obletec.game.engine.core.protocol.mm.MmCodedInput;
import com.obletec.game.engine.core.protocol.mm.MmCodedOutput;
import com.obletec.game.engine.core.utils.CoreUtils;

import java.io.IOException;

import org.w3c.dom.Document;

/**
 * XML编/解码器
 */
public class XmlCodec implements MmCodec {

    @Override
    public void encode(MmCodedOutput out, Object obj) throws IOException {
        // Any value other than an org.w3c.dom.Document fails at this cast before serialization.
        String xml = CoreUtils.documentToString((Document) obj);
        out.writeUTF(xml);
    }

    @Override
    public Object decode(MmCodedInput in) throws IOException {
        String xml = in.readUTF();
        return CoreUtils.stringToDocument(xml);
    }
}
