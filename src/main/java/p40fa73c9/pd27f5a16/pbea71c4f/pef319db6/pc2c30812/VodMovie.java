package p40fa73c9.pd27f5a16.pbea71c4f.pef319db6.pc2c30812;

/**
 * A movie that a live TV player plays instead of a channel.
 */
public class VodMovie {
    private final String stream_id;
    private final String extension;

    public VodMovie(String stream_id, String extension) {
        this.stream_id = stream_id;
        this.extension = extension;
    }

    public String getStream_id() {
        return stream_id;
    }

    public String getExtension() {
        return extension;
    }
}
