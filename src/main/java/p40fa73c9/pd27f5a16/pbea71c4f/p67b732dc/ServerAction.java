package p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc;

/**
 * The requests that ServerTask makes.
 */
public class ServerAction {
    public enum Type {
        CHECK_URL,
        SET_STREAM_POSITION
    }
}
