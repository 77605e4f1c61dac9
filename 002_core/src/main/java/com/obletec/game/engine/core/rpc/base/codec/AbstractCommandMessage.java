/*
 * Base for command messages that fixes the header at construction and returns it from getHeader;
 * subclasses still supply marshal and unmarshal.
 */
package com.obletec.game.engine.core.rpc.base.codec;

/**
 * 抽象的消息命令实现对象
 */
public abstract class AbstractCommandMessage implements CommandMessage {
    private int header;

    public AbstractCommandMessage(int header) {
        this.header = header;
    }

    @Override
    public int getHeader() {
        return header;
    }
}
