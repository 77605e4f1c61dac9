/*
 * Declares the contract every codec follows: wrap an input stream for reading objects, wrap an
 * output stream for writing them, and report reusable.
 */
package com.obletec.game.engine.core.rpc.base.codec.factory;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;

/**
 * 
 * ObjectInput及ObjectOutput工厂，作为序列化/反序列化的实现
 */
public interface MessageCodecFactory {

	ObjectInput newCodedInput(InputStream inputStream) throws IOException;

	ObjectOutput newCodedOutput(OutputStream outputStream) throws IOException;

	boolean reusable();
}
