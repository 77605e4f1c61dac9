/*
 * A wire message that carries either a one-way notification or an RPC call and its reply. Each
 * message has an id, a type, a scope, an operation name, an error flag and an array of parameters.
 * marshal writes the fields in a fixed order and unmarshal reads them back in that same order, so
 * the two methods must always change together. The callback future is transient and is not
 * written, so only the side that set it can see it. HEADER is passed to the superclass
 * constructor.
 */
package com.obletec.game.engine.core.rpc.simple.codec;

import com.obletec.game.engine.core.rpc.base.codec.AbstractCommandMessage;
import com.obletec.game.engine.core.utils.callback.CallbackFuture;

import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 消息对象
 * 
 *
 */
public class SimpleRpcMessage extends AbstractCommandMessage {
	public static final int HEADER = 0x01;

	public static final short TYPE_NOTIFY = 0x00;
	public static final short TYPE_RPC = 0x01;

	private long id;
	private short type;
	private short scope;
	private String op;
	private boolean error;
	private Object[] params;

	/**
	 * The future is not marshalled. The client handler treats an RPC-type message whose future is
	 * null as a missed reply.
	 */
	private transient CallbackFuture<?> future;

	public SimpleRpcMessage() {
		this(TYPE_NOTIFY);
	}

	public SimpleRpcMessage(short type) {
		super(HEADER);
		this.type = type;
		this.error = false;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public boolean isRpc() {
		if (this.type == TYPE_RPC) {
			return true;
		}
		return false;
	}

	public short getScope() {
		return scope;
	}

	public void setScope(short scope) {
		this.scope = scope;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	/**
	 * Returns an empty array in place of null, so callers can index or loop over the result
	 * without a null check. getParamsLength reads the size without calling nullToEmpty.
	 */
	public Object[] getParams() {
		return ArrayUtils.nullToEmpty(this.params);
	}

	public void setParams(Object[] params) {
		this.params = params;
	}

	public int getParamsLength() {
		if (this.params == null) {
			return 0;
		}
		return this.params.length;
	}

	public CallbackFuture<?> getFuture() {
		return future;
	}

	public void setFuture(CallbackFuture<?> future) {
		this.future = future;
	}

	@Override
	public void marshal(ObjectOutput output) throws Exception {
		output.writeLong(this.id);
		output.writeShort(this.type);
		output.writeShort(this.scope);
		// writeUTF rejects null, so a null op is written as an empty string. As a result, op is
		// never null after unmarshal.
		output.writeUTF(StringUtils.defaultString(this.op));
		output.writeBoolean(this.error);
		output.writeObject(this.params);
	}

	@Override
	public void unmarshal(ObjectInput input) throws Exception {
		this.id = input.readLong();
		this.type = input.readShort();
		this.scope = input.readShort();
		this.op = input.readUTF();
		this.error = input.readBoolean();
		// The stream must hold an Object[] or null at this point, or the cast throws
		// ClassCastException.
		this.params = (Object[]) input.readObject();
	}
}
