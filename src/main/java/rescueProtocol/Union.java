package rescueProtocol;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * Hand-written part of the protocol layer (not flatc output): a Builder of a table that can be
 * carried in the Payload union. unionType is the table's Payload type constant.
 */
public interface Union {

    byte unionType();

    /**
     * Writes the table and returns its offset in the builder.
     */
    int build(FlatBufferBuilder builder);
}
