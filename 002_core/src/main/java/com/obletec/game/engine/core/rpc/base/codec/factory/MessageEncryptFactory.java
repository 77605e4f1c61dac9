/*
 * Declares two byte-array transforms, one for encrypting message bodies and one for decrypting
 * them.
 */
package com.obletec.game.engine.core.rpc.base.codec.factory;

/**
 * 
 * 消息体(字节数组)加密解密工厂
 * 
 * 
 */
public interface MessageEncryptFactory {

	byte[] encrypt(byte[] in);

	byte[] decrypt(byte[] in);

}
