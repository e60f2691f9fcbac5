package net.syralia.fw.extension;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import net.syralia.edp.common.message.AbstractIncomingMessageEnd;
import net.syralia.edp.common.message.Message;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.edp.server.Facility;
import net.syralia.edp.server.FacilityMessageListener;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.util.lang.ByteUtil;
import net.syralia.util.log.Log;

/*************************************************************************
 * Facility that downloads firmware images to a device and tracks the
 * download and reset status.
 */
public class FirmwareFacility extends AbstractIncomingMessageEnd implements
        Facility {

    private static final String PROP_CHUNKSIZE = "firmware.download.chunksize";
    private static final String PROP_ACK_BLOCK = "firmware.download.ack.block";
    private static final String PROP_HIGH_WATER_MARK = "firmware.download.high.water.mark";
    private static final String PROP_LOW_WATER_MARK = "firmware.download.low.water.mark";

    // opcode definitions
    private static final byte TARGET_LIST = 0x00;
    private static final byte INFO_REQ = 0x01;
    private static final byte INFO_RESP = 0x02;
    private static final byte DOWNLOAD_REQ = 0x03;
    private static final byte DOWNLOAD_RESP = 0x04;
    private static final byte BLOCK_REQ = 0x05;
    private static final byte BLOCK_ACK = 0x06;
    private static final byte FW_ABORT = 0x07;
    private static final byte COMP_REQ = 0x08;
    private static final byte COMP_RESP = 0x09;
    private static final byte RESET_REQ = 0x0A;
    private static final byte FW_STATUS = 0x0B;
    private static final byte ERROR = 0x0C;

    // status values reported by device
    public static final int STATUS_RESET_OK = 0;
    public static final int STATUS_RESET_1 = 1;
    public static final int STATUS_RESET_2 = 2;
    public static final int STATUS_RESET_3 = 3;
    public static final int STATUS_UNKNOWN = -1;

    // FirmwareFacility status values (not sent to device)
    public static final int STATUS_IN_PROGRESS = 10;
    public static final int STATUS_ABORTED_BY_TARGET = 12;
    public static final int STATUS_ABORTED_BY_SERVER = 13;
    public static final int STATUS_RESET_REQUESTED = 14;
    public static final int STATUS_DOWNLOAD_OK = 15;
    public static final int STATUS_DOWNLOAD_CHECKSUM = 16;
    public static final int STATUS_DOWNLOAD_FAILED = 17;
    public static final int STATUS_INVALID_TARGET = 11;
    public static final int STATUS_UNKNOWN_OPCODE = 18;
    public static final int STATUS_MALFORMED_MSG = 19;

    // Download Connector status values 
    public static final int DCTSTATUS_INFO_REQUEST_IN_PROGRESS = 100;
    public static final int DCTSTATUS_INFO_REQUEST_COMPLETE = 101;
    public static final int DCTSTATUS_DOWNLOAD_REQUEST_COMPLETE = 102;
    public static final int DCTSTATUS_DOWNLOAD_REQUEST_FAILED_CHECKSUM = 103;
    public static final int DCTSTATUS_DOWNLOAD_REQUEST_FAILED = 104;
    public static final int DCTSTATUS_DOWNLOAD_REQUEST_FAILED_MAX = 111;
    public static final int DCTSTATUS_RESET_REQUESTED = 112;
    public static final int DCTSTATUS_RESET_OK = 113;
    public static final int DCTSTATUS_RESET_1 = 114;
    public static final int DCTSTATUS_RESET_2 = 115;
    public static final int DCTSTATUS_RESET_3 = 116;
    public static final int DCTSTATUS_UNKNOWN = 117;

    private static final int LEN = 32;
    private static final boolean DEBUG = "true".equalsIgnoreCase(System
            .getProperty("firmware.facility.debug"));
    /**
     * The ack mode is read once when the class loads, so later property changes do not affect it.
     */
    private static final String ACK_BLOCK = System.getProperty(PROP_ACK_BLOCK,
            "sync");
    /**
     * Read once at class load. A non-numeric value makes Integer.parseInt throw, and the class
     * then fails to initialise.
     */
    private static final int HIGH_WATER_MARK = Integer.parseInt(System
            .getProperty(PROP_HIGH_WATER_MARK, "40"));
    private static final int LOW_WATER_MARK = Integer.parseInt(System
            .getProperty(PROP_LOW_WATER_MARK, "10"));
    private static final int DEF_CHUNKSIZE = 1024;
    private List targets = new ArrayList();
    private int ackRequired;
    private int status;
    private int target;
    private int version;
    private int offset;
    private int sendSize;
    private int checksum;
    private int chunkSize;
    private byte[] image;
    private byte[] fwID;
    private byte[] fwDesc;
    private int outstandingBlocks;
    private boolean outstandingWait;
    private byte[] DCTinfoFwId;
    private int DCTinfoVersion;
    private int DCTinfoCodeSize;
    private boolean DCTinfoReqOnly = false;
    private int DCTstatus;
    private boolean DCTabortDownload = false;
    private FacilityMessageListener messageListener;
    // Device ID object used for logging.
    private DeviceIdentifier deviceID;

    /**
     * Constructor.  
     */
    public FirmwareFacility() {
        this(null);
    }

    /**
     * Constructor.  
     */
    public FirmwareFacility(OutgoingMessageReceiver router) {
        super(router);
        // Null installs a no-op listener, so notifyMessageListener never needs a null check.
        setMessageListener(null);
        offset = 0;
        // ackRequired is 1 when the ack property is "sync" or "async", otherwise 0. It is sent in
        // every block header.
        ackRequired = isAck() ? 1 : 0;
        setChunkSize();
        setStatus(STATUS_UNKNOWN);
    }

    /**
     * This is required because the FacilityMessageListener has no 
     * concept of a Device and we need one for logging.
     *
     * @param id the Device Identifier
     */
    public void setDeviceID(DeviceIdentifier id) {
        this.deviceID = id;
    }

    /**
     * Method used to return the deviceID.
     */
    public DeviceIdentifier getDeviceID(){
        return this.deviceID;
    }

    /**
     * Method to retrieve a list of targets available within the client.
     */
    public List getTargets() {
        // The live list is returned, so callers see entries from later target lists as they
        // arrive.
        return targets;
    }

    /**
     * Method to set a description of the firmware.
     *
     * @param desc description of firmware being down loaded.
     */
    public void setDescription(String desc) {
        if (desc != null) {
            // Only as many bytes as the string has characters are kept from its default-charset
            // encoding. A null description leaves the previous one in place.
            fwDesc = new byte[desc.length()];
            System.arraycopy(desc.getBytes(), 0, fwDesc, 0, desc.length());
        }
    }

    /**
     * Method to set the firmware image to download to the device.
     *
     * @param targ   destination target for download
     * @param ver    version of the firmware to download
     * @param buffer byte[] containing the firmware image
     */
    public void load(int targ, int ver, byte[] buffer) {
        this.image = buffer;
        this.target = targ;
        this.version = ver;
        checksum = computeChecksum(buffer);
        // reset state variables
        outstandingBlocks = 0;
        outstandingWait = false;
        offset = 0;
        ackRequired = isAck() ? 1 : 0;

        // Nothing is transferred yet. The info response sends the download request, a zero result
        // in the download response sends the first block, and block acks send the rest.
        sendInfoRequest();

        setStatus(STATUS_IN_PROGRESS);
    }

    /**
     * Method to set the firmware image to download to the device and 
     * kick off the download.
     * This method differs from the load method above in that it does not
     * reset all the state variables of the object and it triggers the
     * FW Download Connector to start download the firmware and/or handle a reset.
     *
     * @param targ     destination target for download
     * @param ver      version of the firmware to download
     * @param buffer   byte[] containing the firmware image
     */
    public void loadViaDCT(int targ, int ver, byte[] buffer) {
        this.image = buffer;
        this.target = targ;
        this.version = ver;
        // reset state variables
        offset = 0;
        ackRequired = 1;  // we always require an Ack when using DCT
        // Unlike load, outstandingBlocks and outstandingWait keep their earlier values. The
        // checksum later sent in the complete request is computed here.
        checksum = computeChecksum(buffer);
        // The abort flag is cleared so that an abort set for an earlier download does not stop
        // this one at the info response.
        DCTsetAbortDownload(false);

        sendInfoRequest();

        setStatus(STATUS_IN_PROGRESS);
    }

    /**
     * Send a reset request to the device.
     */
    public void sendReset() {
        byte[] data = new byte[2];
        data[0] = RESET_REQ;
        // Only the low 8 bits of the target go on the wire, so target 300 is sent as 44.
        data[1] = (byte) target;
        debug("ResetRequest", data);
        write(data);
        // Since no reset_response is handled from the device, must send a 
        // status so that any GUI updates associated with the reset can be performed.
        setStatus(STATUS_RESET_REQUESTED);
        setDCTstatus(DCTSTATUS_RESET_REQUESTED);
    }

    /**
     * Method to get the status of download operation.
     *
     * @return int status of download.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Set the listener notified on status changes; a no-op listener is
     * used when null is given.
     *
     * @param listener
     */
    public void setMessageListener(FacilityMessageListener listener) {
        if (listener != null) {
            messageListener = listener;
        } else {
            messageListener = new FacilityMessageListener() {
                public void messageReceived(Facility facility) {
                }
            };
        }
    }

    /**
     * Determine chunk size from properties.
     */
    private void setChunkSize() {
        chunkSize = DEF_CHUNKSIZE;
        String propsize = System.getProperty(PROP_CHUNKSIZE);
        if (propsize != null) {
            try {
                // A non-numeric value keeps the 1024-byte default; the value is not range-checked.
                chunkSize = Integer.parseInt(propsize);
            } catch (NumberFormatException ne) {
                // default already set
            }
        }
    }

    /**
     * Process Target List.
     *
     * @param data byte[] received from Client.
     */
    private void processTargetList(byte[] data) {
        debug("TargetList", data);

        // Add Target List to Facility
        int targets = (data.length - 1) / 5;
        // Each entry after the opcode byte is 5 bytes: a target id byte and a 4-byte version. An
        // 11-byte message gives (11 - 1) / 5 = 2 entries, and a trailing partial entry is ignored.
        // Entries are appended to the field list, so repeated target lists accumulate.
        for (int i = 0; i < targets; i++) {
            byte id = data[(i * 5) + 1];
            int ver = ByteUtil.getMultiByte(data, (i * 5) + 2, 4);
            this.targets.add(new TargetVersion(id, ver));
        }
    }

    /**
     * Process Info Response.
     *
     * @param data byte[] received from Client.
     */
    private void processInfoResponse(byte[] data) {
        debug("FW InfoResponse", data);

        // check that data returned is valid before parsing
        if (data.length > 10) {
            // The firmware ID is everything from byte 10 on. A response of 10 bytes or fewer
            // leaves the previous fwID in place.
            byte[] temp = new byte[data.length - 10];
            System.arraycopy(data, 10, temp, 0, temp.length);
            fwID = temp;
        }

        if (DCTinfoReqOnly) {  // handle if only an Info Request
            // The flag is cleared on the first info response, so only that one response is treated
            // as info-only.
            DCTinfoReqOnly = false;
            if (data.length >= 10) {
                // Note: target information not passed back in Info Response Msg
                DCTinfoVersion = ByteUtil.getMultiByte(data, 2, 4);
                DCTinfoCodeSize = ByteUtil.getMultiByte(data, 6, 4);
                debug("FW Info Response: Version = " + DCTinfoVersion +
                      "  Code Size = " + DCTinfoCodeSize);

                DCTinfoFwId = fwID;
                debug("FW Info Response: Firmware ID = ", DCTinfoFwId);
            }
            setDCTstatus(DCTSTATUS_INFO_REQUEST_COMPLETE);

        } else { // otherwise, start sending download request
            // if we get a Info Response after a Download Abort was called 
            // (either by us of the target) then since a request_download was never sent, 
            // we don't want to send one here
            if (DCTgetAbortDownload())
                return;

            // send download request
            sendDownloadRequest();
        }
    }

    /**
     * Process Download Response.
     *
     * @param data byte[] received from Client.
     */
    private void processDownloadResponse(byte[] data) {
        debug("DownloadResponse", data);
        if (data.length < 3) {
            return;
        }
        if (data[2] == 0) {
            // send output data
            sendBlockRequest();
        } else {
            if ((data[2] & 0xFF) <= 7) {  // if specific error is given, map to a DCT status value
                // Device error codes 1 to 7 map onto 105 to 111, so code 7 gives
                // DCTSTATUS_DOWNLOAD_REQUEST_FAILED_MAX. Codes above 7 map to
                // DCTSTATUS_DOWNLOAD_REQUEST_FAILED.
                setDCTstatus(DCTSTATUS_DOWNLOAD_REQUEST_FAILED + data[2]);
            } else {  // otherwise set to a generic value
                setDCTstatus(DCTSTATUS_DOWNLOAD_REQUEST_FAILED);
            }
            setStatus(STATUS_DOWNLOAD_FAILED);
            logFailure();
        }
    }

    /**
     * Process Binary Block Acknowledge Response.
     *
     * @param data byte[] received from Client.
     */
    private void processBlockAckResponse(byte[] data) {
        debug("BlockAcknowledgeResponse" +
              " Outstanding blocks = " + outstandingBlocks, data);
        if (data.length < 7) {
            return;
        }
        // The count is decremented before the abort check, so an ack that triggers an abort still
        // reduces the outstanding blocks.
        outstandingBlocks--;
        if (DCTgetAbortDownload()) {  // to avoid timing problems with reset, need to stop
            // the download and send the reset if it was requested
            sendAbort();
            // The abort flag is cleared once the abort has been sent, so it acts on a single ack.
            DCTsetAbortDownload(false);
            return;
        }
        if (data[6] == 0) {
            if (!isAsyncAck()) {
                // Only send Block when running in synchronous mode
                // send more output data
                sendBlockRequest();
            } else {
                // only write a new block if we have less than LOW_WATER_MARK 
                // blocks outstanding
                if (outstandingBlocks < LOW_WATER_MARK) {
                    // In async mode an ack sends a block only when fewer than LOW_WATER_MARK
                    // remain unacknowledged; above that, acks just drain the count.
                    sendBlockRequest();
                }
            }
        } else {
            sendAbort();
        }
    }

    /**
     * Process Download Complete Response.
     *
     * @param data byte[] received from Client.
     */
    private void processCompleteResponse(byte[] data) {
        debug("DownloadCompleteResponse", data);
        if (data.length < 11) {
            return;
        }
        // Result byte 0 is success, 1 is a checksum failure, and anything else is a general
        // failure.
        if (data[10] == 0) {
            setStatus(STATUS_DOWNLOAD_OK);
            setDCTstatus(DCTSTATUS_DOWNLOAD_REQUEST_COMPLETE);
            logSuccess();
        } else {
            if (data[10] == 1) {
                setStatus(STATUS_DOWNLOAD_CHECKSUM);
                setDCTstatus(DCTSTATUS_DOWNLOAD_REQUEST_FAILED_CHECKSUM);
            } else {
                setStatus(STATUS_DOWNLOAD_FAILED);
                setDCTstatus(DCTSTATUS_DOWNLOAD_REQUEST_FAILED);
            }
            logFailure();
        }
    }

    /**
     * Process Status Response.
     *
     * @param data byte[] received from Client.
     */
    private void processStatusResponse(byte[] data) {
        debug("StatusResponse", data);
        if (data.length < 7) {
            return;
        }

        // Masking with 0xFF keeps bytes above 127 positive, so they reach the default branch.
        switch (data[6] & 0xFF) {
            case 0:
                setStatus(STATUS_RESET_OK);
                setDCTstatus(DCTSTATUS_RESET_OK);
                break;
            case 1:
                setStatus(STATUS_RESET_1);
                setDCTstatus(DCTSTATUS_RESET_1);
                break;
            case 2:
                setStatus(STATUS_RESET_2);
                setDCTstatus(DCTSTATUS_RESET_2);
                break;
            case 3:
                setStatus(STATUS_RESET_3);
                setDCTstatus(DCTSTATUS_RESET_3);
                break;
            default:
                setStatus(STATUS_UNKNOWN);
                setDCTstatus(DCTSTATUS_UNKNOWN);
        }
    }

    /**
     * Process Abort Response.
     *
     * @param data byte[] received from Client.
     */
    private void processAbortResponse(byte[] data) {
        debug("AbortResponse", data);
        // A target abort changes only the facility status; the DCT status keeps its last value.
        setStatus(STATUS_ABORTED_BY_TARGET);
        logFailure();
    }

    /**
     * Process Error Response.
     *
     * @param data byte[] received from Client.
     */
    private void processErrorResponse(byte[] data) {
        debug("Error", data);
        if (data.length < 3) {
            return;
        }

        // The mask sends byte values above 127 to the default branch instead of matching as
        // negatives.
        switch (data[2] & 0xFF) {
            case 0:
                // Invalid Target
                setStatus(STATUS_INVALID_TARGET);
                break;
            case 1:
                // Unknown Opcode
                setStatus(STATUS_UNKNOWN_OPCODE);
                break;
            case 2:
                // Malformed Message
                setStatus(STATUS_MALFORMED_MSG);
                break;
            default:
                setStatus(STATUS_UNKNOWN);
        }
        logFailure();
    }

    /**
     * Log success of firmware download.
     */
    private void logSuccess() {
        // deviceID must be set through setDeviceID before any success, failure or invalid-opcode
        // log, because toString is called on it directly.
        Log.log(this,
            "Firmware download to : " + deviceID.toString() + " successful.",
            2,
            8708);
    }

    /**
     * Log non-success of firmware download.
     */
    private void logFailure() {
        Log.log(this,
            "Firmware download to : " + deviceID.toString() + " failed - status = " + status,
            8,
            8708);
    }

    /**
     * Send Abort Request to Client.
     */
    private void sendAbort() {
        byte[] data = new byte[3];
        data[0] = FW_ABORT;
        data[1] = (byte) target;
        data[2] = 0;  // no ability to restart at specific offset
        debug("AbortRequest", data);
        // Listeners are notified of the server abort before the abort message goes out.
        setStatus(STATUS_ABORTED_BY_SERVER);
        setDCTstatus(DCTSTATUS_DOWNLOAD_REQUEST_FAILED);
        write(data);
    }

    /**
     * Send Download Done Request to Client.
     */
    private void sendDone() {
        byte[] data = new byte[10];
        data[0] = COMP_REQ;
        data[1] = (byte) target;
        // The complete request carries the whole image length and the checksum field as it
        // currently stands.
        ByteUtil.setMultiByte(data, 2, 4, image.length);
        ByteUtil.setMultiByte(data, 6, 4, checksum);
        debug("DownloadCompleteRequest", data);
        write(data);
    }

    /**
     * Send Block Data from firmware image to Client.
     */
    private void sendBlockRequest() {
        // In async mode this method calls itself, sending blocks back to back until
        // HIGH_WATER_MARK are unacknowledged. It then sets outstandingWait and stops, and it
        // starts again only once fewer than LOW_WATER_MARK remain. With the defaults 40 and 10, a
        // burst of up to 40 blocks is followed by a pause until acks bring the count down to 9. In
        // sync mode exactly one block goes out per call.
        if (!done()) {
            byte[] buffer = getData();
            byte[] data = new byte[7 + buffer.length];
            data[0] = BLOCK_REQ;
            data[1] = (byte) target;
            data[2] = (byte) ackRequired;
            // The header carries the offset of this block's first byte, because offset is only
            // advanced after the write.
            ByteUtil.setMultiByte(data, 3, 4, offset);
            System.arraycopy(buffer, 0, data, 7, buffer.length);
            debug("BinaryBlockRequest", data);
            write(data);

            // increment counters
            outstandingBlocks++;
            // After the advance, the DCT status is set to the number of bytes written so far, for
            // example 2048 after two 1024-byte blocks.
            offset += sendSize;
            debug("offset = " + offset + " sendSize = " + sendSize);

            // following notifies listener of number of bytes we've written 
            // to the device (should really have bytes acked by device)
            setDCTstatus(offset);

            if (!isAsyncAck()) {
                // Only loop back and send next block if running in asynchronous 
                // ack mode.  In synchronous mode, we rely on the Binary Block 
                // Ack message (processed elsewhere) to send the next blocks
                return;
            }

            // once below the LOW_WATER_MARK, stop waiting so that
            // we don't stall
            if (outstandingBlocks < LOW_WATER_MARK) {
                outstandingWait = false;
            }

            // only write a new block if we have less than HIGH_WATER_MARK 
            // blocks outstanding, otherwise wait
            if ((outstandingBlocks < HIGH_WATER_MARK) &&
                    !outstandingWait) {
                sendBlockRequest();
            } else {
                outstandingWait = true;
            }

        } else {

            // Only send done request if (running in synchronous ack mode) or
            // (if running in asynchronous mode and we've seen all block acks)
            if (isAsyncAck() && (outstandingBlocks > 0)) {
                return;
            }

            // send download complete request
            sendDone();
        }
    }

    /**
     * Get Data chunk from image.
     *
     * @return byte[] of block data.
     */
    private byte[] getData() {

        // The last block is shorter than chunkSize. For a 2500-byte image and a chunk size of 1024
        // the blocks are 1024, 1024 and 452 bytes. sendSize is kept so the caller can advance
        // offset by the real length.
        sendSize = chunkSize;
        if (chunkSize + offset > image.length) {
            sendSize = image.length - offset;
        }

        byte[] data = new byte[sendSize];
        System.arraycopy(image, offset, data, 0, sendSize);
        return data;
    }

    /**
     * Request Download of firmware to Client.
     */
    private void sendDownloadRequest() {
        int size = 10;
        byte[] data;
        if (fwDesc != null) {
            data = new byte[size + fwDesc.length];
            // The fixed 10-byte header holds the opcode, the target, a 4-byte version and a 4-byte
            // image length. The description, if set, follows from byte 10.
            System.arraycopy(fwDesc, 0, data, size, fwDesc.length);
        } else {
            data = new byte[size];
        }
        data[0] = DOWNLOAD_REQ;
        data[1] = (byte) target;
        ByteUtil.setMultiByte(data, 2, 4, version);
        ByteUtil.setMultiByte(data, 6, 4, image.length);
        debug("FirmwareDownloadRequest" +
              " len=" + data.length, data);
        write(data);
    }

    /**
     * Request Info from a client.  This method is only used by the FW Download 
     * Connector to get Firmware Info from a Client and not to trigger a download.
     *
     * @param targ of device to get info from.
     */
    public void sendInfoRequestOnly(int targ) {
        this.target = targ;
        byte[] data = new byte[2];
        data[0] = INFO_REQ;
        data[1] = (byte) target;
        debug("FW SendInfoRequestOnly", data);
        DCTinfoReqOnly = true;

        // clear old values and send request
        DCTinfoVersion = 0;
        DCTinfoCodeSize = 0;
        setDCTstatus(DCTSTATUS_INFO_REQUEST_IN_PROGRESS);
        write(data);
    }

    /**
     * Request Info from Client.
     */
    private void sendInfoRequest() {
        byte[] data = new byte[2];
        data[0] = INFO_REQ;
        data[1] = (byte) target;
        debug("SendInfoRequest", data);
        DCTinfoReqOnly = false;
        setDCTstatus(DCTSTATUS_INFO_REQUEST_IN_PROGRESS);
        write(data);
    }

    /**
     * Set the status for the Client.
     *
     * @param status int containing status to set.
     */
    private void setStatus(int status) {
        this.status = status;
        notifyMessageListener();
    }

    /**
     * Notify the registered message listener.
     */
    private void notifyMessageListener() {
        // Both status setters call this, so the listener also sees every DCT byte-count update
        // during a transfer.
        messageListener.messageReceived(this);
    }

    /**
     * Process incoming messages from EDP.
     *
     * @param message - the incoming message
     */
    public synchronized void processIncomingMessage(Message message) {

        byte[] data = message.getData();
        // Messages shorter than an opcode and a target byte are dropped without a reply or a
        // status change.
        if (data.length < 2) {
            return;
        }

        // Check the opcode.
        switch (data[0]) {

            case TARGET_LIST:
                processTargetList(data);
                break;
            case INFO_RESP:
                processInfoResponse(data);
                break;
            case DOWNLOAD_RESP:
                processDownloadResponse(data);
                break;
            case BLOCK_ACK:
                processBlockAckResponse(data);
                break;
            case FW_ABORT:
                processAbortResponse(data);
                break;
            case COMP_RESP:
                processCompleteResponse(data);
                break;
            case FW_STATUS:
                processStatusResponse(data);
                break;
            case ERROR:
                processErrorResponse(data);
                break;
            // The opcode is a signed byte, so 0xF0 is logged as -16.
            default:
                // invalid opcode - but there is no message back to device!
                logInvalidOpcode(data[0]);
        }
    }

   /**
    * Log an invalid opcode but there's no message back to the 
    * device!
    *
    * @param opcode the invalid opcode that was provided.
    */
   private void logInvalidOpcode( int opcode ) {       
       Log.log(this,
           "Firmware download to : " + deviceID.toString() + " received an invalid opcode: " + opcode,
           4,
           8708);
   } 

    /**
     * Specify Message Passing 3.0 schema.
     *
     * @return is Message Passing 3.0 schema.
     */
    public boolean isMPschema() {
        return false;
    }

    /**
     * Write a message to EDP to send to Client.
     *
     * @param data byte[] of content.
     */
    private synchronized void write(byte[] data) {
        // This shares the instance lock with processIncomingMessage, so a write cannot interleave
        // with message handling running on another thread.
        sendOutgoingMessage(new MessageImpl(data));
    }

    /**
     * Helper method to compute CRC32 checksum.
     */
    private int computeChecksum(byte[] buffer) {
        CRC32 checksum32 = new CRC32();
        checksum32.update(buffer);
        // getValue returns the unsigned 32-bit CRC in a long. The cast keeps the same bits, so
        // values above 0x7FFFFFFF become negative ints.
        return (int) checksum32.getValue();
    }

    /**
     * Return if download is complete.
     *
     * @return boolean download complete.
     */
    private boolean done() {
        // Done once offset reaches the image length, so an empty image is done before any block is
        // sent.
        return offset >= image.length;
    }

    /**
     * Debug stub.
     */
    public void debug(String dbg) {
        debug(dbg, null);
    }

    /**
     * Debug functionality.
     *
     * @param dbg      String to print out.
     * @param buffer   byte[] payload to print.
     */
    public void debug(String dbg, byte[] buffer) {
        if (DEBUG) {
            StringBuffer builder = new StringBuffer();
            builder.append(dbg + "\n");

            if (buffer != null) {
                builder.append(createHex(buffer));
            }

            Log.log(this, builder.toString());
        }
    }

    /**
     * Convert byte array to hex.
     *
     * @param buffer byte[] to convert.
     * @return StringBuffer of content.
     */
    private StringBuffer createHex(byte[] buffer) {
        StringBuffer sb = new StringBuffer();
        // Only the first LEN (32) bytes are dumped, which keeps debug lines bounded.
        int max = (buffer.length > LEN) ? LEN : buffer.length;

        for (int i = 0; i < max; i++) {
            sb.append(getHex(buffer[i]) + " ");
        }
        return sb;
    }

    /**
     * Hex value of byte.
     *
     * @param value int byte to convert.
     * @return String of hex value.
     */
    private String getHex(int value) {
        String tmp = Integer.toHexString(value);
        if (tmp.length() < 2) { tmp = "0" + tmp; }
        // Negative bytes widen to the ffffff.. form, and only the last two digits are kept. So
        // -128 prints as 80, and 5 is padded to 05.
        if (tmp.length() > 2) { tmp = tmp.substring(tmp.length() - 2); }
        return tmp.toUpperCase();
    }

    /**
     * Method for Download Connector to get Firmware Info: Firmware Id
     *
     * @return byte[] Firmware Id.
     */
    public byte[] getDCTInfoFwId() {
        return DCTinfoFwId;
    }

    /**
     * Method for Download Connector to get Version of Info from FW Info Response message.
     *
     * @return integer containing version.
     */
    public int getDCTInfoVersion() {
        return DCTinfoVersion;
    }

    /**
     * Method for Download Connector to get Code Size of Info from FW Info Response.
     *
     * @return integer containing Code size.
     */
    public int getDCTInfoCodeSize() {
        return DCTinfoCodeSize;
    }

    /**
     * Set the status for the download connector.
     *
     * @param status int containing status to set.
     */
    private void setDCTstatus(int status) {
        DCTstatus = status;
        notifyMessageListener();
    }

    /**
     * Method for Download Connector to get the current status.
     *
     * @return DC Connector status value.
     */
    public int getDCTstatus() {
        return DCTstatus;
    }

    /**
     * Method for Download Connector to set the state of whether a download 
     * should continue or be aborted.  If we get notification that a reset needs 
     * to happen, for example, we don't want to start sending data, if the 
     * firmware requires a reset before downloaded and a download request was 
     * never received by it.
     *
     * @param abort is download aborted.
     */
    public void DCTsetAbortDownload(boolean abort) {
        DCTabortDownload = abort;
    }

    /**
     * Return if the download should continue or not
     *
     * @return boolean to show if download is aborted.
     */
    public boolean DCTgetAbortDownload() {
        return DCTabortDownload;
    }

    /**
     * Return if the client has configured acking for Binary Blocks
     *
     * @return boolean to show that acks are enabled.
     */
    private boolean isAck() {
        // "sync" and "async" match in any letter case.
        return (ACK_BLOCK.equalsIgnoreCase("sync") ||
                ACK_BLOCK.equalsIgnoreCase("async"));
    }

    /**
     * Return if the client has configured asynchronous acking for Binary Blocks
     *
     * @return boolean to show that asynchronous acking is enabled.
     */
    private boolean isAsyncAck() {
        return (ACK_BLOCK.equalsIgnoreCase("async"));
    }

}
