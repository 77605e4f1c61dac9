/*
 * Stores a point in time as a long millisecond count, accepting either a Calendar or a Date on
 * encode but always producing a Date on decode.
 */
package com.obletec.game.engine.core.protocol.mm.codec;

import com.obletec.game.engine.core.protocol.mm.MmCodec;
import com.obletec.game.engine.core.protocol.mm.MmCodedInput;
import com.obletec.game.engine.core.protocol.mm.MmCodedOutput;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * Date/Calendar编/解码器
 */
public class DateCodec implements MmCodec {

    @Override
    public void encode(MmCodedOutput out, Object obj) throws IOException {
        // A Calendar is reduced to its instant, so its time zone and other fields are lost and
        // decoding yields a plain Date.
        if (obj instanceof Calendar) {
            out.writeLong(((Calendar) obj).getTime().getTime());
        } else {
            // Anything that is not a Calendar is cast to Date, so other types throw
            // ClassCastException.
            out.writeLong(((Date) obj).getTime());
        }
    }

    @Override
    public Object decode(MmCodedInput in) throws IOException {
        return new Date(in.readLong());
    }
}
