/*
 * Holds call statistics as public mutable fields: network measures, plus separate people and
 * content media records, each with receive and transmit arrays for audio and video. Nothing is
 * initialised, so the object fields and arrays start as null.
 */
package com.poly.polyrtcsdk.data;

public class SDKStatistics {

    public NetworkInfo networkInfo;
    public MediaInfo people;
    public MediaInfo content;

    /**
     * The nested classes are inner rather than static, so each instance needs an enclosing
     * SDKStatistics, as in stats.new MediaInfo().
     */
    public class MediaInfo {
        public AudioInfo[] audioRxInfo;
        public VideoRxInfo[] videoRxInfo;

        public AudioInfo[] audioTxInfo;
        public VideoTxInfo[] videoTxInfo;
    }

    public class AudioInfo {
        public String disName;
        public String codecType;
        public int actBw;
    }

    public class VideoRxInfo {
        public String disName;
        public String codecType;
        public String resolution;
        public int frameRate;
        public int actBw;
    }

    public class VideoTxInfo {
        public String codecType;
        public String resolution;
        public int frameRate;
        public int actBw;
    }

    public class NetworkInfo {
        public int rtt;
        public int txDetectBw;
        public int rxDetectBw;
        public int txJitter;
        public int rxJitter;
        public int txLost;
        public int rxLost;
    }
}
