package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/** AMQP 1.0 performatives and delivery states (OASIS AMQP 1.0, parts 1-3) encode and decode. */
class AmqpPerformativesTest {
    private static final HexFormat HEX = HexFormat.of();

    @Test
    void dispositionWithRejectedStateRoundTrips() {
        AmqpDisposition disposition = new AmqpDisposition();
        disposition.setRole(true);
        disposition.setFirst(1);
        disposition.setSettled(true);
        RejectedOutcome rejected = new RejectedOutcome();
        rejected.setInEventHandler(true);
        rejected.setState(1);
        rejected.setRejectErrorCondition("amqp:internal-error");
        rejected.setRejectErrorDescription("boom");
        disposition.setState(rejected);
        byte[] b = disposition.encode();
        // role, first (uint), last (null), settled, state (rejected, descriptor 0x25, holding an error 0x1d), batchable
        assertEquals("005315c02e06" + "41" + "5201" + "40" + "41"
                + "005325c02201" + "00531dc01c02" + "a313" + HEX.formatHex("amqp:internal-error".getBytes()) + "a104626f6f6d" + "41",
                HEX.formatHex(b));
        AmqpDisposition back = new AmqpDisposition();
        back.copyFrom(BaseRecord.decode(b));
        assertEquals(1, back.getFirst());
        assertTrue(back.isSettled());
        assertEquals(1, back.getState().getDeliveryStateCode());
        assertEquals("amqp:internal-error", back.getState().getRejectErrorCondition());
        assertEquals("boom", back.getState().getRejectErrorDescription());
    }

    @Test
    void closeEndAndSourceWithSelector() {
        AmqpClose close = new AmqpClose();
        close.setError(new AmqpError("amqp:connection:forced", "bye"));
        byte[] c = close.encode();
        assertEquals("005318c02401", HEX.formatHex(c, 0, 6));
        EndFrame end = new EndFrame();
        end.copyFrom(BaseRecord.decode(c));
        assertEquals("amqp:connection:forced", end.getError().getName());
        assertEquals("bye", end.getError().getDescription());
        SourceTerminus source = new SourceTerminus();
        source.addString("q1");
        source.addLong(2);
        source.addSelector("color = 'red'");
        // address, durable (uint), five nulls, then the filter map: symbol key, apache selector-filter described string
        assertEquals("005328c03208a102713152024040404040c12402a30873656c6563746f72"
                + "00800000468c00000004a10d" + HEX.formatHex("color = 'red'".getBytes()), HEX.formatHex(source.encode()));
    }

    @Test
    void modifiedStateCarriesJsonAnnotationsAndRulesHold() {
        RejectedOutcome modified = new RejectedOutcome();
        modified.setInEventHandler(true);
        modified.setState(3);
        modified.setModifiedDeliveryFailed(true);
        modified.setModifiedMessageAnnotations("{\"x-opt-a\": 5, \"k\": \"v\"}");
        byte[] b = modified.encode();
        assertEquals("005327c017034142c11204a307782d6f70742d615505a3016ba10176", HEX.formatHex(b));
        RejectedOutcome back = new RejectedOutcome();
        back.copyFrom(BaseRecord.decode(b));
        assertEquals(3, back.getDeliveryStateCode());
        assertTrue(back.getModifiedDeliveryFailed());
        assertEquals("{\"x-opt-a\":5,\"k\":\"v\"}", back.getModifiedMessageAnnotations(false));
        assertEquals("00532445", HEX.formatHex(new RejectedOutcome().encode())); // accepted

        RejectedOutcome bad = new RejectedOutcome();
        bad.setInEventHandler(true);
        bad.setState(3);
        bad.setModifiedMessageAnnotations("{not json");
        assertEquals(202, assertThrows(CompressionException.class, bad::encode).getCode());
        assertEquals(606, assertThrows(CompressionException.class, () -> new RejectedOutcome().setRejectErrorCondition("x")).getCode());
        assertThrows(CompressionException.class, () -> BaseRecord.decode(HEX.parseHex("c00502")));
    }
}
