/*
 * Runs one watch operation, chosen by TransferType, on a SwingWorker thread, talking to the watch
 * over a serial port with a framed request/response protocol and reporting progress in a dialog.
 * doInBackground dispatches on connectionType. Almost every watch operation first calls
 * initialize, which finds a port that answers a version request; it then sends command packets
 * through writePacket and reads each reply by polling input.available and checking the frame
 * markers. The serial streams, pWatchCfg (filled from the version reply or Watch.ini), the
 * firmware buffers, the sector plan in aFwSector and the Watch.ini path are shared between steps.
 * Firmware update therefore runs checksum, buffer loading, sector planning and settings backup
 * before any sector is written. done closes the port and hides the dialog whether the work
 * succeeded, failed or was cancelled.
 */
package com.gardenia.gpsmaster.WatchCommunication;

import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.Global;
import com.gardenia.divemaster.divedata.DiveHandler;
import com.gardenia.divemaster.menu.DiverMasterMenuBar;
import com.gardenia.gpsmaster.PathManager.PathManager;
import com.gardenia.gpsmaster.PathManager.PthHandler;
import com.gardenia.gpsmaster.PathManager.PthPoint;
import com.gardenia.gpsmaster.fileHandler.PathCreator;
import com.gardenia.gpsmaster.fileHandler.TKLCreator;
import com.gardenia.gpsmaster.ftp.DiverMasterFtpSoftwareHandler;
import com.gardenia.gpsmaster.ftp.FtpAgpsHandler;
import com.gardenia.gpsmaster.ftp.FtpFirmwareHandler;
import com.gardenia.gpsmaster.ftp.FtpSoftwareHandler;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileSystemView;

/**
 * Registers itself as the port's event listener in openSerialPort, but serialEvent only calls
 * notify on LOCK; every reply in this class is read by polling input.available after a short sleep
 * loop, not by waiting on LOCK.
 */
public class WatchConnectionSwingWorker extends SwingWorker
        implements SerialPortEventListener{

    /**
     * Selects the branch doInBackground runs; the constructor also keeps the dialog hidden for the
     * three AUTO_CHECK values until a firmware write needs it.
     */
    public enum TransferType {
        SESSIONS, READ_SETTINGS, WRITE_SETTINGS, SYNC_WITH_PC_TIME, UPDATE_AGPS, UPDATE_FIRMWARE, UPDATE_SOFTWARE, READ_PATHS, WRITE_PATHS, SESSIONS_AND_ERASE, AUTO_CHECK_FIRMWARE, AUTO_CHECK_SOFTWARE, AUTO_CHECK_FIRMWARE_AND_SOFTWARE, READ_INFO, WRITE_INFO, DEBUGINI_FIRMWARE_UPDATE
    }
    /**
     * Overwritten by the two-argument constructor; the no-argument constructor leaves SESSIONS in
     * place and builds no dialog.
     */
    private TransferType connectionType = TransferType.SESSIONS;
    private JDialog dataTransferDialog;
   private SerialPort serialPort;
     
    private boolean nodata = false; //No data received
    /**
     * Cleared at the start of startTransfer and of the watch-info read and write, and set true
     * only after startTransfer has saved and decoded the full flash dump.
     */
    private boolean ReadFlashSuccess = false;
    /**
     * Monitor that serialEvent notifies on every port event.
     */
    private final Object LOCK = new Object(); 
    /**
     * Decodes the diver.bin dump written by startTransfer and reports how many bytes of dive data
     * it found.
     */
    private DiveHandler divehandler = new DiveHandler("");

    /**
     * Names checked first by initialize; when none of the system's ports carries one of these
     * names, every unowned port is probed with a version request instead.
     */
    private static final String PORT_NAMES[] = { 
			"/dev/cu.SLAB_USBtoUART","/dev/ttyUSB0",
                        };

    private InputStream input;
    private OutputStream output;
    
    /**
     * Milliseconds passed to CommPortIdentifier.open while waiting for the port to become free.
     */
    private static final int TIME_OUT = 3000;
    /**
     * Baud rate set in openSerialPort together with 8 data bits, 1 stop bit and no parity.
     */
    private static final int DATA_RATE = 460800;
    /**
     * Seed of the rotate-and-XOR checksum computed over a firmware file in GetCheckSum and
     * updateFirmware.
     */
    private static final int FW_STARTING_CHECKSUM = 0x5AA53968;
    /**
     * Bytes 108 to 111 inclusive of the firmware file hold the stored checksum, little-endian;
     * they are skipped when the checksum is computed.
     */
    private static final int FW_CHECKSUM_POSITION_START = 108;
    private static final int FW_CHECKSUM_POSITION_END = 111;
    
    /**
     * Request codes go in the first payload byte of a frame; each response code is the request
     * code plus one, and a reply carries it at index 4, right after the two start-marker bytes and
     * the two length bytes.
     */
    private static final byte REQUEST_SW_VERSION = 0x10;
    private static final byte RESPONSE_SW_VERSION = 0x11;
    private static final byte REQUEST_READ_FLASH = 0x12;
    private static final byte RESPONSE_READ_FLASH = 0x13;
    private static final byte REQUEST_ERASE_FLASH = 0x14;
    private static final byte RESPONSE_ERASE_FLASH = 0x15;
    private static final byte REQUEST_WRITE_FLASH = 0x16;
    private static final byte RESPONSE_WRITE_FLASH = 0x17;
    private static final byte REQUEST_FWUPD_DIVER = 0x18;
    private static final byte RESPONSE_FWUPD_DIVER = 0x19;

    private static final byte REQUEST_PROTECT_CODE = 0x22;
    private static final byte RESPONSE_PROTECT_CODE = 0x23;
    private static final byte REQUEST_NOT_PROTECT_CODE = 0x24;
    private static final byte RESPONSE_NOT_PROTECT_CODE = 0x25;

    private static final byte RESPONSE_COMMON_ERROR = (byte) 0xf0;
    private static final byte REQUEST_SPECIAL_RAM = 0x26;
    private static final byte RESPONSE_SPECIAL_RAM = 0x27;
    private static final byte REQUEST_PROGRAM_UPDATE = 0x28;
    private static final byte RESPONSE_PROGRAM_UPDATE = 0x29;
    private static final byte REQUEST_DIRECT_PROGRAM = 0x2A;
    private static final byte RESPONSE_DIRECT_PROGRAM = 0x2B;
    private static final byte REQUEST_QUERY_WATCH = 0x2C;
    private static final byte RESPONSE_QUERY_WATCH = 0x2D;
    private static final byte REQUEST_AGPS_SET_DATETIME = 0x2E;
    private static final byte RESPONSE_AGPS_SET_DATETIME = 0x2F;
    private static final byte REQUEST_WATCH_SET_DATETIME = 0x39;
    private static final byte RESPONSE_WATCH_SET_DATETIME = 0x3A;
    private static final byte REQUEST_ERASE_DIVE_DATA = 0x3B;
    private static final byte RESPONSE_ERASE_DIVE_DATA = 0x3C;
    private static final byte REQUEST_GET_WATCH_SETTING_HEX = 0x40;
    private static final byte RESPONSE_GET_WATCH_SETTING_HEX = 0x41;
    private static final byte REQUEST_SET_WATCH_SETTING_HEX = 0x42;
    private static final byte RESPONSE_SET_WATCH_SETTING_HEX = 0x43;
    private static final byte REQUEST_WATCH_SET_UNIT = 0x44;
    private static final byte RESPONSE_WATCH_SET_UNIT = 0x45;
    
    private static final byte REQUEST_WRITE_WATCH_INFO = 0x46;
    private static final byte RESPONSE_WRITE_WATCH_INFO = 0x47;
    
    private static final byte REQUEST_READ_WATCH_INFO = 0x48;
    private static final byte RESPONSE_READ_WATCH_INFO = 0x49;
    
    private static final byte REQUEST_RESET = 0x1C;
    private static final byte RESPONSE_RESET = 0x1D;
    
    /**
     * Bytes per erase/write sector (4096); sector numbers in this class are multiplied by this
     * value to get flash addresses.
     */
    private static final short FLASH_SECTORS_SIZE = 0x1000;
    /**
     * Largest read request readFlash issues and the chunk size of the sector-by-sector firmware
     * writes; 128 does not fit a signed byte, so it reaches the watch as 0x80 through a byte cast.
     */
    private static final short BLOCK_SIZE = 128;
    /**
     * Milliseconds writePacket sleeps after every frame, which is the only wait some
     * single-command methods give the watch before checking for a reply.
     */
    private static final int TX_TIME_OUT = 20;
    private static final String SZ_APP_TITLE="DiverMaster";
    /**
     * Flash dump file name, written under SZ_APP_TITLE in the user's default directory by
     * startTransfer.
     */
    private static final String SZ_EEPROM_FILE="diver.bin";
    /**
     * Holds the 23-byte header from the version reply, optionally followed by the settings blob
     * from command 0x40; it lives in the workout path.
     */
    private static final String WATCH_CFG_FILE = "Watch.ini";
    /**
     * Temporary name used by GetWatchSetting0x40: the combined file is written here, then renamed
     * over WATCH_CFG_FILE.
     */
    private static final String WATCH_CFG_FILE_BACKUP = "WatchBackup.ini";
   
    private JLabel transferText;
    /**
     * Static, so each new worker built with the two-argument constructor replaces the bar that all
     * instances update.
     */
    private static JProgressBar transferProgressBar;
    private JButton transferCancel;
    private JTextArea transferProgressText;
    
    /**
     * Watch configuration filled from a version reply (or from Watch.ini by ReadWatchINI);
     * firmware update later reads ucFwUpdStatus and the three unit bytes from it.
     */
    public tagWatchCfg	         pWatchCfg = new tagWatchCfg();
	/**
	 * Usable flash in bytes, KB times 1024 minus one 1024-byte sector; for a 64 KB watch that is
	 * 65536 - 1024 = 64512, the denominator of the memory-usage percentage.
	 */
	private long         TotalFlashSize = 0;
    /**
     * 1024-byte unit used to turn the reported KB into bytes and to size the watch-info block; it
     * differs from FLASH_SECTORS_SIZE, which is 4096.
     */
    private static int FLASH_SECTOR_SIZE = 0x400;
    /**
     * Firmware image without its 256-byte header, filled by CopyFWtoBuffer and sliced into
     * 4096-byte sectors by DiverMaster_WriteEEPROM.
     */
    private byte[] FWTempBuffer;
    
    //UpdateSector, for updating firmware
    tagDiverFWInfo DiverFWInfo = new tagDiverFWInfo();
    /**
     * Settings blob read from the watch by GetWatchSetting0x40 or recovered from Watch.ini after
     * its 23-byte header, and sent back with command 0x42 after a firmware write.
     */
    byte[] WatchSettingHexBuffer = null;
    /**
     * Ordered list of sector ranges, added to by PreDefineUpdateSectorsPosition and walked in
     * order by DiverMaster_WriteEEPROM.
     */
    ArrayList<tagFwUpdSectorPair> aFwSector = new ArrayList();
    
    final boolean RELEASE_MODE = true;
    final boolean PC_DEBUG = false;
    
    File EEPROM_binary;
    
    /**
     * Reset by the constructor.
     */
    boolean cancelUpdate = false;
    /**
     * Set by Get_And_Save_Watch_Info only when a framed version reply is present; ReadWatchINI
     * returns false while it still holds its initial value.
     */
    String strWatchCfgFile = "";
    String strNewFirmwareFile = "";

    //Sector allocation map written back to sector 0 when workouts are deleted
    private byte[] allocatedSector = {
        (byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
        (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
        (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
        (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x3F, 0x00, 0x00, 0x00
    };
    /**
     * Optional; when set, readWatchPaths refreshes its path table after new .pth files are
     * written.
     */
    PathManager pManager;

    /**
     * Builds no dialog or widgets, so dataTransferDialog, transferText and transferProgressText
     * stay null for this instance.
     */
    public WatchConnectionSwingWorker() {
            
    }

    /**
     * Builds the progress dialog with the label in row 0, the bar in row 1 and Cancel in row 2,
     * plus a text area in rows 3 to 5 in TEST_MODE. The dialog is shown unless the type is one of
     * the auto-check values.
     */
    public WatchConnectionSwingWorker(Window parent, TransferType type) {
        dataTransferDialog = new JDialog(parent);
        connectionType = type;
        
        cancelUpdate = false;
        dataTransferDialog.setLayout(new GridBagLayout());
        // Closing the window with the title-bar button does nothing, so only Cancel or done hides
        // the dialog while the port is in use.
        dataTransferDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx=1.0;
        c.weighty=0.0;
        c.gridwidth=1;
        c.gridheight=1;
        dataTransferDialog.setMinimumSize(new Dimension(480, 100));
        dataTransferDialog.setPreferredSize(new Dimension(640, 800));
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        //Start position is the center of the screen each time
        int x = (ge.getMaximumWindowBounds().width - dataTransferDialog.getWidth()) / 2;
        int y = (ge.getMaximumWindowBounds().height - dataTransferDialog.getHeight()) / 2;
        dataTransferDialog.setLocation(x,y);

        transferText = new JLabel(Global.resourceBundle.getString("DIALOG_DATA_TRANSFER"));
        // Assigned to the static field, so this instance's bar becomes the one every method
        // updates.
        transferProgressBar = new JProgressBar();
        transferCancel = new JButton(Global.resourceBundle.getString("DIALOG_OPTION_CANCEL"));
        // Always created, so the appends in readWatchPaths and processWorkoutBlock work even when
        // TEST_MODE does not add the area to the dialog.
        transferProgressText = new JTextArea();
		
        dataTransferDialog.add(transferText, c);
        c.gridy=1;
        dataTransferDialog.add(transferProgressBar, c);
        c.gridy=2;
        c.fill = GridBagConstraints.CENTER;
        dataTransferDialog.add(transferCancel, c);
		
		c.fill = GridBagConstraints.BOTH;
		// Test mode adds the transfer log area and raises the minimum height to 400 so it has
		// room.
		if (Constants.TEST_MODE)
		{
			c.gridy=3;
			c.weighty=1.0;
			c.gridheight=3;
			dataTransferDialog.setMinimumSize(new Dimension(480, 400));
			dataTransferDialog.add(transferProgressText, c);
		}
        // Auto-check runs stay invisible while they look for updates;
        // DiverMaster_WriteWatchFirmware calls setVisible(true) once a firmware file is actually
        // being written.
        if (type != TransferType.AUTO_CHECK_FIRMWARE && 
                type != TransferType.AUTO_CHECK_FIRMWARE_AND_SOFTWARE && 
                type != TransferType.AUTO_CHECK_SOFTWARE)
        {
            dataTransferDialog.setVisible(true);
        }
        

        // Both branches cancel the worker with interruption; only the non-update types also tell
        // the user the transfer was aborted.
        transferCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                if (connectionType == TransferType.UPDATE_FIRMWARE
                        || connectionType == TransferType.UPDATE_SOFTWARE) {
                    WatchConnectionSwingWorker.this.cancel(true);
                } else {
                    WatchConnectionSwingWorker.this.cancel(true);
                    
                    JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_TRANSFER_ABORT"), Global.resourceBundle.getString("DIALOG_MESSAGE"), 1);
                }
            }
        });
    }

    /**
     * Finds and opens a port that answers the version request. It first looks for a port named in
     * PORT_NAMES; if none is present, it probes every unowned port in order and keeps the first
     * that answers. On success input, output and serialPort refer to the open port; on failure it
     * optionally shows an error, calls done, and returns false.
     */
    public boolean initialize(boolean messageBox) {
     
        CommPortIdentifier portId = null;
        Enumeration portEnum = CommPortIdentifier.getPortIdentifiers();

		//
		// Get serial port
		//
        while (portEnum.hasMoreElements()) {
            CommPortIdentifier currPortId = (CommPortIdentifier) portEnum.nextElement();
            // The break leaves only this inner loop; the outer scan goes on, so if several ports
            // match, the last one enumerated is kept.
            for (String portName : PORT_NAMES) {
                if (currPortId.getName().equals(portName)) {
                    portId = currPortId;
                    break;
                }
            }
        }
        // No preferred name found: fall back to trying each free port, since the watch may appear
        // under another device name.
        if (portId == null) {
            portEnum = CommPortIdentifier.getPortIdentifiers();
            while (portEnum.hasMoreElements()) {
                CommPortIdentifier currPortId = (CommPortIdentifier) portEnum.nextElement();
                // Ports already owned by another application are skipped because opening them
                // would block for TIME_OUT and then fail.
                if (!currPortId.isCurrentlyOwned()) {       
                   
					if (openSerialPort(currPortId)) {
						portId = currPortId;
						break;					
					}
					else
					{
                        try{
                                        // Releases the port opened by a failed probe so the next
                                        // candidate, or a later run, can open it; any exception
                                        // here is ignored, which also covers serialPort still
                                        // being null if open itself threw.
                                        serialPort.close();
                                }
                                catch(Exception e){}
					}			
                }//if (!currPortId.isCurrentlyOwned()) {
            }
        } else {
            // A preferred port that fails the version handshake is closed and treated as no port
            // found.
            if (!openSerialPort(portId)) {
                        try{
                                        serialPort.close();
                                }
                                catch(Exception e){}
                        portId = null;
            }
        }
		
        if (portId == null) {
            
            // The error box appears only when the caller asked for it and the worker is still
            // active; auto-check passes false so it fails silently.
            if(messageBox && !isCancelled() && !isDone()) {
                JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_NO_COM_PORT"), Global.resourceBundle.getString("MESSAGE_OPEN_COM_ERROR"), JOptionPane.ERROR_MESSAGE);
                dataTransferDialog.setVisible(false);
            }
                
            // done is called directly here as well as by SwingWorker when doInBackground ends, so
            // it can run twice for one worker.
            this.done();
            return false;
        }

        return true;
    }

    /**
     * Opens the port at 460800 8N1, registers this object as listener, sends a version request and
     * waits about 110 ms for any reply. It returns true only when the bytes read hold a start and
     * end marker and the framed response code is 0x11. Any exception (port busy, unsupported
     * parameters, I/O) gives false, but serialPort keeps the half-opened port so initialize can
     * close it.
     */
    private boolean openSerialPort(CommPortIdentifier id) {
        try {
            System.out.println(this.getClass().getName());
            // The owner name passed to open is this class's name, which other applications see as
            // the owner of the port.
            serialPort = (SerialPort) id.open(this.getClass().getName(), TIME_OUT);   
            serialPort.setSerialPortParams(DATA_RATE,
                            SerialPort.DATABITS_8, 
                            SerialPort.STOPBITS_1, 
                            SerialPort.PARITY_NONE);
           input = serialPort.getInputStream();
           output = serialPort.getOutputStream();

           serialPort.addEventListener(this);
           serialPort.notifyOnDataAvailable(true);
            
           byte[] getVersionCommand = {REQUEST_SW_VERSION};
           // This handshake consumes the watch's version reply, so every operation sends its own
           // version request again after initialize.
           writePacket(getVersionCommand);
           int waitNum =0;
            // Breaks 10 ms after the first byte shows up, giving the rest of the frame time to
            // arrive, or after 11 empty polls of 10 ms.
            while(true){
                if(input.available() > 0)
                {
                    Thread.sleep(10);
                    break;
                }
                Thread.sleep(10);
                waitNum ++;
                if(waitNum > 10)
                    break;
            }
           if(input.available() > 0)
           {
               int   available = input.available();
                
               byte[] chunk = new byte[available];
               Arrays.fill(chunk, (byte) 0);
               input.read(chunk, 0, available);
               // Uses the lenient marker-only check, so leading noise bytes before the frame are
               // accepted here, while isPacketValid would reject them.
               if (!DiverMaster_isPacketValid(chunk))
               {
                   return false;
               }
               else
               {
                   byte [] dataBlock = DiverMaster_getValidPacket(chunk);
                   if (dataBlock[4] != RESPONSE_SW_VERSION) 
                   {
                       return false;
                   }
                   return true;
               }
           }
           else
           {
               return false;
           }
        } catch (Exception e) {
                return false;
            
        }
    }

    /**
     * Synchronized with serialEvent so the listener is not removed while an event is being
     * handled; does nothing if no port was ever opened.
     */
    public synchronized void close() {
        if (serialPort != null) {
            serialPort.removeEventListener();
            serialPort.close();
        }
    }

    /**
     * Wakes at most one thread waiting on LOCK for any event type; it reads nothing itself.
     */
    public synchronized void serialEvent(SerialPortEvent oEvent) {
        
       synchronized (LOCK){
       LOCK.notify();
       }
    
    }
        
    private void writePacket(byte[]payload)
    {
        // Delegates with wait set to true.
        writePacket(payload, true);
    }
    
    /**
     * Frames the payload and writes it byte by byte: A0 A2, payload length high then low, the
     * payload, a 15-bit checksum high then low, then B0 B3. The frame is always length + 8 bytes;
     * for payload {0x10} it is A0 A2 00 01 10 00 10 B0 B3. The method then sleeps TX_TIME_OUT. I/O
     * errors and interruptions are logged and not rethrown, so a caller learns of a failed send
     * only from a missing reply, and an interrupt from cancel(true) that lands in this sleep does
     * not stop the caller.
     */
    public void writePacket(byte[]payload, boolean wait)
    {
        try {
            int length=payload.length;
            int count=0;
            int chksum=0;
            int  k = 0;
            // Mirror of the bytes written to the stream; it is filled but never sent, since the
            // stream writes happen one by one above.
            byte[]pucFrame = new byte[4 + length + 2 + 2];
            
            
            for (byte b : payload)
            {
                // Adds each byte as unsigned and keeps 15 bits; for payload 12 34 56 80 the sum
                // goes 0x12, 0x46, 0x9C, 0x11C, so 01 1C is sent.
                chksum+=(0x000000ff & ((int) b));
                chksum=chksum&0x00007fff;
                count++;
            }
            output.write(0xA0);
            pucFrame[k] = (byte) 0xA0;
            output.write(0xA2);
            k++;
            pucFrame[k] = (byte) 0xA2;
            output.write((length >> 8) & 0x000000ff);
            k++;
            pucFrame[k] = (byte) ((length >> 8) & 0x000000ff);
            output.write(length & 0x000000ff);
            k++;
            pucFrame[k] = (byte) (length & 0x000000ff);
            for(int i = 0; i < length; i++)
            {
                output.write(payload[i]);
                k++;
                pucFrame[k] = payload[i];
            }
            // The high checksum byte is masked to 7 bits, matching the 15-bit sum and the 0x7F
            // mask that isPacketValid applies when checking it.
            output.write((chksum >> 8) & 0x0000007f); //2 bytes
            k++;
            pucFrame[k] = (byte) ((chksum >> 8) & 0x0000007f);
            output.write(chksum & 0x000000ff);
            k++;
            pucFrame[k] = (byte) (chksum & 0x000000ff);
            
            output.write(0xB0);
            k++;
            pucFrame[k] = (byte) 0xB0;
            output.write(0xB3);
            k++;
            pucFrame[k] = (byte) 0xB3;

            Thread.sleep(TX_TIME_OUT);      
        } catch (IOException ex) {
            Logger.getLogger(WatchConnectionSwingWorker.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InterruptedException ex) {
            Logger.getLogger(WatchConnectionSwingWorker.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the buffer from the start marker to the end of the received bytes, so index 4 is the
     * response code even when noise precedes the frame. If the end marker is absent or not after
     * the start, an all-zero array of the same length comes back, so any response-code comparison
     * fails. Example: [00 A0 A2 00 01 11 00 11 B0 B3] gives startIndex 1 and a 9-byte copy whose
     * index 4 is 0x11.
     */
    private byte[] DiverMaster_getValidPacket(byte[] packet)
    {
        byte[] dataBlock =null;
        //check packet header
        final byte[] startPattern = { (byte)0xA0, (byte)0xA2};
        final byte[] endPattern = { (byte)0xB0, (byte)0xB3} ; 
        int startIndex= indexOf(packet,startPattern);
        int endIndex= indexOf(packet,endPattern);
        // Sized from the start marker to the end of the input, so any bytes after B0 B3 are kept
        // as well.
        dataBlock = new byte[packet.length-startIndex];
        Arrays.fill(dataBlock, (byte) 0);
        
        if(endIndex <=0 || startIndex >= endIndex)
        {
            return dataBlock;
        }
        System.arraycopy(packet, startIndex, dataBlock, 0, packet.length - startIndex);
        
        return dataBlock;
    }
    
    /**
     * Lenient frame check used by the firmware-update and watch-info commands: the buffer must
     * have at least 4 bytes and an end marker after a start marker. Neither the length field nor
     * the checksum is checked.
     */
    private boolean DiverMaster_isPacketValid(byte[] packet) {
        boolean isValid = true;
        int length = packet.length;
        
        if(length < 4)
        {
            isValid = false;
            return isValid;
        }
        //check packet header
        final byte[] startPattern = { (byte)0xA0, (byte)0xA2};
        final byte[] endPattern = { (byte)0xB0, (byte)0xB3} ; 
        int startIndex= indexOf(packet,startPattern);
        int endIndex= indexOf(packet,endPattern);
        if(endIndex <=0 || startIndex>=endIndex)
        {
            isValid=false;
            return isValid;
        }
        
        return isValid;
    }
    
    /**
     * Knuth-Morris-Pratt search returning the index of the first occurrence of pattern in data, or
     * -1. Example: A0 A2 in [A0 A0 A2]: at i=1 the second A0 mismatches pattern[1], j falls back
     * to 0 and rematches A0, then A2 at i=2 completes the match and 2 - 2 + 1 = 1 is returned.
     */
    public int indexOf(byte[] data,byte[] pattern)
    {
        int[] failure=computeFailure(pattern);
        int j=0;
        if(data.length==0) return -1;
        for(int i=0;i<data.length;i++)
        {
           // On a mismatch, jumps back to the longest prefix of pattern that still ends at
           // data[i], so no byte of data is read twice.
           while(j>0&&pattern[j]!=data[i])
                j=failure[j-1];
            if(pattern[j]==data[i])
                j++;
            if(j==pattern.length)
                return i-pattern.length+1;
        }
        return -1;
    }
  
    /**
     * Builds the KMP table: failure[i] is the length of the longest proper prefix of pattern[0..i]
     * that is also its suffix; for the two-byte markers used here both entries are 0.
     */
    private int[] computeFailure(byte[] pattern)
    {
        int[] failure=new int[pattern.length];
        int j=0;
        for(int i=1;i<pattern.length;i++)
        {
            while(j>0&&pattern[j]!=pattern[i])
                j=failure[j-1];
            if(pattern[j]==pattern[i])
                j++;
            failure[i]=j;
        }
        return failure;
    }
    
    /**
     * Strict check for a buffer holding exactly one frame: bytes 0-1 must be A0 A2 and the last
     * two B0 B3, and the 15-bit sum of bytes 4 to length-5 must equal the checksum at length-4 and
     * length-3. The two length bytes are not summed, mirroring writePacket. Example: [A0 A2 00 01
     * 11 00 11 B0 B3] sums only index 4 (0x11) and matches 00 11. Extra bytes before or after the
     * frame make it fail.
     */
    private boolean isPacketValid(byte[] packet) {
        boolean isValid = true;
        int length = packet.length;

        //check packet header
        if (packet[0] != (byte) 0xA0 || packet[1] != (byte) 0xA2 || packet[length - 2] != (byte) 0xB0 || packet[length - 1] != (byte) 0xB3) {
            isValid = false;
        }

        //checksum
        int packetChecksum = ((packet[length - 4] & 0x7F) << 8) + (packet[length - 3] & 0xFF);
        int calculatedChecksum = 0;

        for (int i = 4; i < length - 4; i++) {
            calculatedChecksum += (packet[i]) & 0xFF;
            calculatedChecksum = calculatedChecksum & 0x00007FFF;
        }

        if (calculatedChecksum != packetChecksum) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Downloads the watch's whole flash, saves it as diver.bin, and has DiveHandler decode the
     * dives. It then erases the dive data for SESSIONS_AND_ERASE and shows the memory usage in
     * status label 4. Returns false on any port, framing or read failure, true after the
     * completion message.
     */
    public boolean startTransfer() throws InterruptedException, IOException {
        boolean success = false;
        ReadFlashSuccess=false;
        
        String watchVersion = null;

        if (initialize(true)) {
                    //
                    //Get Watch Info
                    //
             
                    byte[] getVersionCommand = {REQUEST_SW_VERSION};
                    writePacket(getVersionCommand);

                    int waitNum =0;
                    while(true){
                        if(input.available() > 0)
                        {
                            Thread.sleep(10);
                            break;
                        }
                        Thread.sleep(10);
                        waitNum ++;
                        if(waitNum > 10)
                            break;
                    }
                    // The reply payload after the response code is available - 9 bytes long: 4
                    // header bytes, 1 code byte, 2 checksum bytes and 2 end bytes are dropped.
                    if (input.available() > 0) {
                        int   available = input.available();

                        byte[] chunk = new byte[available];
                        Arrays.fill(chunk, (byte) 0);
                        byte[] data = new byte[available-9];
                        input.read(chunk, 0, available);
                        
                        if(isPacketValid(chunk) && chunk[4]==RESPONSE_SW_VERSION){
                            System.arraycopy(chunk, 5, data, 0, available-9);
                            // Version reply layout: [0] flash size in KB, [1..2] project number
                            // big-endian, bytes 3 to 17 taken as the version text here, [19] depth
                            // unit, [20] temperature unit, [21] time format, [22] firmware-update
                            // status.
                            pWatchCfg.ucEEPROM_KB = data[0];
                            pWatchCfg.wPrjNum = (short)(((data[1] & 0xFF) << 8) + (data[2] & 0xFF));
                            pWatchCfg.szLongVersion = Arrays.copyOfRange(data, 3, 18);
                            pWatchCfg.ucDepth_Imperial = data[19];
                            pWatchCfg.ucTemp_degF = data[20];
                            pWatchCfg.ucTime_12Hr = data[21];
                            pWatchCfg.ucFwUpdStatus = data[22];
                            TotalFlashSize = (pWatchCfg.ucEEPROM_KB*FLASH_SECTOR_SIZE) - FLASH_SECTOR_SIZE;
                            
                            //
                            //Read flash starts here
                            //
                            
                            int ucDiverSector = 0;
                            // Each FLASH_SECTORS_SIZE sector is 4 KB, so a 64 KB watch has 16
                            // sectors; sector 0 is read first, then the loop reads 1 to 15 and the
                            // bar's maximum is 17.
                            int maxSector = pWatchCfg.ucEEPROM_KB / 4;
                            //transfer settings
                            transferProgressBar.setMinimum(0);
                            transferProgressBar.setMaximum((pWatchCfg.ucEEPROM_KB / 4) + 1);
                            transferProgressBar.setValue(ucDiverSector);
                            // KB * 1024 bytes holds exactly maxSector sectors when the size is a
                            // multiple of 4, e.g. 64 * 1024 = 16 * 4096.
                            byte[] pDiverEEBuf = new byte[pWatchCfg.ucEEPROM_KB * 1024];
                            byte[] workoutSector = null;
                            //Sector 0 read
                            workoutSector = readFlash(0, FLASH_SECTORS_SIZE);
                            if (workoutSector == null) {
                                return false;
                            }
                            System.arraycopy(workoutSector, 0, pDiverEEBuf, ucDiverSector*FLASH_SECTORS_SIZE, FLASH_SECTORS_SIZE);
                            Arrays.fill(workoutSector, (byte) 0);
                            
                            // Reads sectors 1 to maxSector-1 at address sector * 0x1000; the first
                            // failed readFlash ends the transfer with false.
                            while(ucDiverSector<(maxSector-1))
                            {
                                ucDiverSector++;
                                workoutSector = readFlash(ucDiverSector*FLASH_SECTORS_SIZE, FLASH_SECTORS_SIZE);
                                if (workoutSector == null) {
                                    return false;
                                }
                                System.arraycopy(workoutSector, 0, pDiverEEBuf, ucDiverSector*FLASH_SECTORS_SIZE, FLASH_SECTORS_SIZE);
                                //transfer progress
                                transferProgressBar.setValue(ucDiverSector);
                                Arrays.fill(workoutSector, (byte) 0);
                            }
                            if(Global.DEBUG_MODE)
                                JOptionPane.showMessageDialog(dataTransferDialog, "Read flash complete");
                            //Write diver.bin
                            
                            JFileChooser chooser = new JFileChooser();
                            FileSystemView fsv = chooser.getFileSystemView();
                            String fileFdr = fsv.getDefaultDirectory().getPath();
                            
                            File fdr = new File(fileFdr + File.separatorChar + SZ_APP_TITLE);
                            System.out.println(SZ_EEPROM_FILE + " directory = " + fdr.getAbsolutePath());
                            if(!fdr.exists())
                                fdr.mkdirs();
                            
                            fileFdr += (File.separatorChar+SZ_APP_TITLE+File.separatorChar+SZ_EEPROM_FILE);
                            File file = new File(fileFdr);
                            // Replaces any earlier dump so the new file holds only this read.
                            if(file.exists())file.delete();
                            if(!file.exists())
                                file.createNewFile();
                            
                            System.out.println(SZ_EEPROM_FILE + " created = " + file.getAbsolutePath());
                            
                            FileOutputStream outputfile = new FileOutputStream(fileFdr);
                            outputfile.write(pDiverEEBuf);
                            outputfile.close();
                            System.out.println(SZ_EEPROM_FILE + " written.");
                            if(Global.DEBUG_MODE)
                                JOptionPane.showMessageDialog(dataTransferDialog,"Bin file save at: " + fileFdr);
                            
                            int DiverByteUsed;
                            // Returns the number of bytes of dive data found in the dump; 0 means
                            // the watch holds no dives.
                            DiverByteUsed = divehandler.DecodeFile_And_Save_Dive(fileFdr);
                            //
                            // Erase all dive data if demanded
                            //
                            if (connectionType == TransferType.SESSIONS_AND_ERASE)
                            {
                                boolean erased = false;
                                // Runs on the port that is still open; any exception is treated
                                // like a refused erase, so the method reports a communication
                                // error and returns false.
                                try{
                                    erased = EraseAllDiveData();
                                } catch(Exception e){

                                }
                                if (!erased) {
                                    JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_COMMUNICATION_ERROR"), Global.resourceBundle.getString("DIALOG_MESSAGE"), 0);
                                    return false;
                                }
                                // Zeroed after a successful erase so the status bar shows 0%.
                                DiverByteUsed = 0;  // good dive info is translated
                            }
                            
                            if (DiverByteUsed == 0)
                            {
                                Global.statusLbs[4].setText(Global.resourceBundle.getString("INFO_BAR_WATCH_MEMORY_USAGE") + "0%"); 
                            }
                            else
                            {
                                int SectorUsed;
                                long PercentageUsed;
                                //Show Memory in Status bar
                                if ((DiverByteUsed%FLASH_SECTOR_SIZE) > 0)
                                {
                                    SectorUsed = DiverByteUsed/FLASH_SECTOR_SIZE + 1;
                                }
                                else
                                {
                                    SectorUsed = DiverByteUsed/FLASH_SECTOR_SIZE;
                                }
                                
                                PercentageUsed = (SectorUsed * FLASH_SECTOR_SIZE) * 100 / TotalFlashSize;
                                String UsageMsg = String.format("%d", PercentageUsed);
                                Global.statusLbs[4].setText(Global.resourceBundle.getString("INFO_BAR_WATCH_MEMORY_USAGE") + UsageMsg + "%"); 
                            }

                            //transfer progress
                            transferProgressBar.setValue(transferProgressBar.getMaximum());
                            // The completion box blocks this worker thread until the user closes
                            // it; the dialog is hidden afterwards.
                            ShowCompleteProgressDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_TRANSFER_COMPLETED"));
                            dataTransferDialog.setVisible(false);
                    
                            ReadFlashSuccess=true;
                            success = true;
                        }
                        else{
                            return false;
                        }
                    }
                    else{
                        
                        return false;
                    }
                
        } else {   
            return success;
        }

        return success;
    }
    
    /**
     * Reads the ten path slots: waypoint counts at flash 0x500, 32-byte names at 0x600 + 32 *
     * slot, and 24-byte waypoints from each slot's start address. Every used slot is written to a
     * local .pth file, and the settings' path list is set to those files, with null for empty
     * slots.
     */
    public boolean readWatchPaths() throws InterruptedException, IOException {
        boolean success = false;
        String watchVersion = null;

        transferProgressBar.setMinimum(0);
        transferProgressBar.setMaximum(10);
        if (initialize(true)) {
                    //
                    //Get Watch Info
                    //
                    byte[] getVersionCommand = {REQUEST_SW_VERSION};
                    writePacket(getVersionCommand);

                    // No polling loop here: the version reply must already be in the buffer after
                    // writePacket's 20 ms sleep, otherwise the method returns false.
                    if (input.available() > 0)
                    {   
                            int   available = input.available();
                            byte[] chunk = new byte[available];
                            Arrays.fill(chunk, (byte) 0);
                            byte[] data = new byte[available-8];
                            input.read(chunk, 0, available);
                            if(isPacketValid(chunk) && chunk[4]==RESPONSE_SW_VERSION){
                                System.arraycopy(chunk, 5, data, 0, available-8);
                            }
                            else{
                               return false; 
                            }
                            // Decoded only to log the version in the transfer text area.
                            watchVersion = new String(data);
                            transferProgressText.append(String.format("Get Version:%s\n", watchVersion));

                            // Ten count bytes, one per slot, at the same offset (1280 = 0x500)
                            // where writeWatchPaths stores them in sector 0.
                            int flashAddress = 0x0500;
                            byte readSize = 10;
                            byte[] waypointSector = new byte[readSize];
                            String[] pathName = new String[readSize];

                            if ((waypointSector = readFlash(flashAddress, readSize)) == null) {
                                return false;
                            }

                            for (int i=0; i<readSize; i++) {
                                String name = null;
                                // A positive count marks a used slot; a 0 count leaves pathName[i]
                                // null.
                                if (waypointSector[i] > 0)
                                {
                                    pathName[i] = getPathName(i);
                                    if (pathName[i] == null) {
                                        return false;
                                    }
                                    // A name that fills all 32 bytes has no terminator.
                                    name = pathName[i].indexOf(0) < 0 ? pathName[i] : pathName[i].substring(0, pathName[i].indexOf(0));

                                    System.out.println("name = " + name);
                                    retrievePaths(name, i, waypointSector[i]);
                                    // From here on pathName holds the local .pth path rather than
                                    // the watch name, which is what setWatchPaths stores.
                                    pathName[i] = Global.settings.getWorkoutUserPath(false)+File.separatorChar+name+".pth";
                                }
                                else {
                                    pathName[i] = null;
                                }
                                //transfer progress
                                transferProgressBar.setValue(i);
                            }

                            // writeWatchPaths reads this same ten-entry array back to decide which
                            // local files go to which slot.
                            Global.settings.setWatchPaths(pathName);
                            
                            if (pManager != null) {
                                pManager.refreshCurrentPathTable(true);
                            }
                            
                            success=true;
                        }
                        else{
                            return false;
                        }
        } else {   
            return success;
        }

        return success;
    }
    
    /**
     * Rebuilds the ten path slots from local .pth files. Sector 0 is read, each slot's count at
     * 0x500 + slot and name at 0x600 + 32 * slot are patched, and waypoints are packed into a
     * 0x6000-byte buffer at 24 bytes each. The flash is unprotected, the six waypoint sectors are
     * written at 0xF9000 to 0xFE000, and sector 0 is written last.
     */
    public boolean writeWatchPaths() throws InterruptedException, IOException {
        boolean success = false;
        String watchVersion = null;

        transferProgressBar.setMinimum(0);
        transferProgressBar.setMaximum(10);
        if (initialize(true)) {
                    //
                    //Get Watch Info
                    //
                    byte[] getVersionCommand = {REQUEST_SW_VERSION};
                    writePacket(getVersionCommand);

                    if (input.available() > 0)
                    {   
                            int   available = input.available();
                            byte[] chunk = new byte[available];
                            Arrays.fill(chunk, (byte) 0);
                            byte[] data = new byte[available-8];
                            input.read(chunk, 0, available);
                            if(isPacketValid(chunk) && chunk[4]==RESPONSE_SW_VERSION){
                                System.arraycopy(chunk, 5, data, 0, available-8);
                            }
                            else{
                               return false; 
                            }
                            watchVersion = new String(data);
                            transferProgressText.append(String.format("Get Version:%s\n", watchVersion));

                            // Starting from the watch's own sector 0 keeps every byte outside the
                            // count and name fields unchanged when it is written back.
                            byte[] sector0 = readFlash(0, FLASH_SECTORS_SIZE);
                            String[] paths = Global.settings.getWatchPaths();
                            byte[] waypointData = new byte[0x6000];

                            for (int i=0; i<10; i++) {
		                // The slot's flash start address made relative to 0xF9000, so it indexes
		                // the waypointData buffer that is later written from 0xF9000.
		                int address = Constants.FLASH_ADDRESS_WAYPOINT_START[i]-0xF9000;
		                
                                File file = new File(paths[i]);
                                if (file.exists() && file.isFile())
                                {
                                    System.out.println("File exists!");
                                    PthHandler handler = new PthHandler(paths[i]);
                                    ArrayList<PthPoint> waypoint = handler.getPointList();
                                    int size = waypoint.size();

                                    // The count is stored as a single byte and is read back the
                                    // same way by readWatchPaths.
                                    sector0[1280+i]= (byte) waypoint.size();
                                    String filename=file.getName().replace(".pth", "");
                                    // Appends a NUL terminator and copies at most 32 bytes; a name
                                    // of 32 or more characters is stored unterminated, which
                                    // readWatchPaths accepts.
                                    filename=filename.concat(new String(new char[1]));
                                    System.arraycopy(filename.getBytes(), 0, sector0, 1536+(i*32), (filename.length()>32)?32:filename.length());
                                    for(int j=0; j<size; j++) {
                                        // Each PthPoint stream is 24 bytes, the same stride
                                        // retrievePaths uses when reading points back.
                                        System.arraycopy(waypoint.get(j).getPthPointStream(), 0, waypointData, address+(j*24), 24);
                                    }
                                }else
                                {
                                    System.out.println("File not exists!");
                                    sector0[1280+i]= (byte)0;
                                    // An empty slot gets count 0 and the default name "Path" plus
                                    // slot number plus NUL, e.g. slot index 2 becomes "Path3".
                                    String pathName=new String("Path")+String.format("%d",i+1)+new String(new char[1]);// add '\0'
                                    System.arraycopy(pathName.getBytes(), 0, sector0, 1536+(i*32), pathName.length());
                                }
			}
                        transferProgressBar.setMinimum(0);
                        transferProgressBar.setMaximum(6);

                        // The watch must accept the unprotect command before any erase or write; a
                        // refusal ends the method before flash changes.
                        if (unprotectFlash() == false) {
                            return false;
                        }

                        for (int i=0; i<6; i++) {
                            byte[] sector = new byte[FLASH_SECTORS_SIZE];
                            System.arraycopy(waypointData, i*FLASH_SECTORS_SIZE, sector, 0, FLASH_SECTORS_SIZE);

                            // Slot data sector i goes to 0xF9000 + i * 0x1000, so the six sectors
                            // cover 0xF9000 to 0xFEFFF.
                            if (writeSector(0xF9000+i*FLASH_SECTORS_SIZE, sector) == false) {
                                return false;
                            }

                            transferProgressBar.setValue(i);
			}

                        // Sector 0 is written only after all six waypoint sectors succeeded, so a
                        // failure earlier leaves the watch's counts and names as they were.
                        if (writeSector(0, sector0) == false) {
                            return false;
                        }
			
			success=true;
                        }
                        else{
                            return false;
                        }
        } else {   
            return success;
        }

        return success;
    }

    /**
     * Builds command 0x39 from the local time: year minus 2000, month converted from Calendar's
     * 0-based value to 1-12, day, hour in 24-hour form, minute and second, one byte each. A year
     * 2000 + n is sent as n. The bytes are also printed in hex.
     */
    private byte[] getWatchDateTimeCommand() {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        byte[] command = {REQUEST_WATCH_SET_DATETIME, (byte) (((cal.get(Calendar.YEAR) - 2000) & 0xFF)), (byte) ((cal.get(Calendar.MONTH) + 1) & 0xFF), (byte) ((cal.get(Calendar.DATE)) & 0xFF),
            (byte) ((cal.get(Calendar.HOUR_OF_DAY)) & 0xFF), (byte) ((cal.get(Calendar.MINUTE)) & 0xFF), (byte) ((cal.get(Calendar.SECOND)) & 0xFF)};
        System.out.println("Set DateTime");
        for (byte b : command) {
            System.out.print(String.format("0x%x ", b));
        }
        return command;
    }

    /**
     * Erase command with a 24-bit address, low byte first.
     */
    private byte[] getEraseFlashCommand(int address) {
        byte[] command = {REQUEST_ERASE_FLASH, (byte) (address & 0xFF), (byte) ((address >> 8) & 0xFF), (byte) ((address >> 16) & 0xFF)};
        return command;
    }

    /**
     * Read command with only the low 16 bits of the address, low byte first, followed by a
     * one-byte length.
     */
    public byte[] getReadFlashCommand(int address, byte size) {
        byte[] command = {REQUEST_READ_FLASH, (byte) (address & 0xFF), (byte) ((address >> 8) & 0xFF), size};
        return command;
    }

    private byte[] getProgramUpdateCommand()
    {
        byte[] command = {REQUEST_PROGRAM_UPDATE};
        return command;
    }
    
    /**
     * DiverMaster-style write: 16-bit address, then a length byte and the block. size & 0xFF
     * recovers the unsigned length, so the byte -128 cast from BLOCK_SIZE copies 128 bytes.
     */
    private byte[] DiverMaster_getWriteFlashCommand(int address, byte size, byte[] block) {
        byte[] command = new byte[block.length + 4];
        command[0] = REQUEST_WRITE_FLASH;
        command[1] = (byte) (address & 0xFF);
        command[2] = (byte) ((address >> 8) & 0xFF);
        command[3] = (byte) (size & 0xFF);
        System.arraycopy(block, 0, command, 4, size & 0xFF);
        return command;
    }
    
    /**
     * Fixed 144-byte command: address low/high at 1-2, size 128 little-endian at 3-4, then 32
     * bytes of name at 5, 32 bytes of serial number at 37 and 64 bytes of text at 69. The three
     * arrays must be at least 32, 32 and 64 bytes long or arraycopy throws.
     */
    private byte[] DiverMaster_getWriteWatchInfoCommand(int address, byte[] ComputerName, byte[] SerialNumber, byte[] AdditionalText) {
        short ucSize = 128;
        byte[] command = new byte[16 + ucSize];
        Arrays.fill(command, (byte) 0);
        
        command[0] = REQUEST_WRITE_WATCH_INFO;
        command[1] = (byte) (address & 0xFF);
        command[2] = (byte) ((address >> 8) & 0xFF);
        command[3] = (byte) (ucSize % 256);
        command[4] = (byte) (ucSize / 256);
        
        System.arraycopy(ComputerName, 0, command, 5, 32);
        System.arraycopy(SerialNumber, 0, command, 5 + 32, 32);
        System.arraycopy(AdditionalText, 0, command, 5 + 32 + 32, 64);
        return command;
    }
    
    /**
     * Write command with a 24-bit address and the length taken from data.length, followed by the
     * data; writeSector uses it with 64-byte blocks.
     */
    private byte[] getWriteFlashCommand(int address, byte size, byte[] data) {
        byte[] command = new byte[data.length + 5];
        command[0] = REQUEST_WRITE_FLASH;
        command[1] = (byte) (address & 0xFF);
        command[2] = (byte) ((address >> 8) & 0xFF);
        command[3] = (byte) ((address >> 16) & 0xFF);
        command[4] = (byte) data.length;
        
        System.arraycopy(data, 0, command, 5, data.length);
        return command;
    }

    /**
     * Sends the local date and time with command 0x39 and waits up to about 110 ms. It returns
     * true only for a framed reply whose code is 0x3A; no reply gives false.
     */
    private boolean DiverMaster_SetDateTime() throws InterruptedException, IOException
    {
        boolean success = false;
      
        byte[] command = DiverMaster_getSetDateTimeCmd();
        writePacket(command);
        int waitNum =0;
        while(true){
            if(input.available() > 0)
            {
                Thread.sleep(10);
                break;
            }
            Thread.sleep(10);
            waitNum ++;
            if(waitNum > 10)
                break;
        }
        if(input.available() > 0)
        {
            int   available = input.available();

            byte[] chunk = new byte[available];
            Arrays.fill(chunk, (byte) 0);
            input.read(chunk, 0, available);
            if (DiverMaster_isPacketValid(chunk)){
                byte[] data = DiverMaster_getValidPacket(chunk);
                if (data[4] == RESPONSE_WATCH_SET_DATETIME)
                {
                    success = true;
                }
                else
                {
                    success = false;
                }
            }
            else
            {
                success = false;
            }
        }
        else
        {
            return false;
        }
        
        return(success);
    }
    
    /**
     * Same seven bytes as getWatchDateTimeCommand, logged as signed decimal values.
     */
    private byte[] DiverMaster_getSetDateTimeCmd()
    {
        
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        
        byte bYear = (byte)(((cal.get(Calendar.YEAR)-2000) & 0xFF));
        byte bMonth = (byte) ((cal.get(Calendar.MONTH)+1) & 0xFF);
        byte bDay = (byte)((cal.get(Calendar.DATE)) & 0xFF);
        byte bHour = (byte)((cal.get(Calendar.HOUR_OF_DAY)) & 0xFF);
        byte bMinute = (byte)((cal.get(Calendar.MINUTE)) & 0xFF);
        byte bSecond = (byte)((cal.get(Calendar.SECOND)) & 0xFF);
        System.out.println("Sync time calendar time = " + bYear + "/" + bMonth + "/" + bDay + " " + bHour + ":" + bMinute + ":" + bSecond);
        byte[] command = {REQUEST_WATCH_SET_DATETIME, bYear, bMonth, bDay, bHour, bMinute, bSecond};
        return command;
    }

    /**
     * Builds the program-update command: target sector index, staging address =
     * EEPROM_FirmwareAddr * SectorSize (low 16 bits, little-endian), sector size, and the expected
     * checksum from DiverFWInfo.wChksumArrList[wChecksumIndex]. Example: target 3, staging slot 1,
     * size 0x1000 gives 28 03 00 10 00 10 followed by the checksum low and high bytes.
     */
    private byte[] DiverMaster_getProgramUpdateCommand(int TargetFlashSectorIndex, int EEPROM_FirmwareAddr, short SectorSize, int wChecksumIndex) {
        // The short cast keeps only the low 16 bits of the product, and those are the only bits
        // sent.
        short address = (short)(EEPROM_FirmwareAddr * SectorSize);

        byte[] Command = new byte[8];
        
        short OriginalDataChecksum = (short) (DiverFWInfo.wChksumArrList[wChecksumIndex] & 0xFFFF);   
        
        Command[0] = REQUEST_PROGRAM_UPDATE;
        Command[1] = (byte) (TargetFlashSectorIndex & 0xFF);
        Command[2] = (byte) (address & 0xFF);
        Command[3] = (byte) ((address >> 8) & 0xFF);
        Command[4] = (byte) (SectorSize & 0xFF);
        Command[5] = (byte) ((SectorSize >> 8) & 0xFF);
        Command[6] = (byte) (OriginalDataChecksum & 0xFF);
        Command[7] = (byte) ((OriginalDataChecksum >> 8) & 0xFF);

        System.out.println("Program update cmd: TargetFlashSectorIndex = " + Integer.toHexString(Command[1]) + "; Address = " + Integer.toHexString(address)
                + "; SectorSize = " + Integer.toHexString(SectorSize) + "; Checksum = " + Integer.toHexString(OriginalDataChecksum)
                + "; ChecksumIndex = " + wChecksumIndex);

        return Command;
    }
    
    private byte[] getQueryWatchCommand()
    {
        byte[] command = {REQUEST_QUERY_WATCH};
        return command;
    }

    private byte[] getAgpsSetTimeCommand(byte year, byte month, byte day) {
        byte[] command = {REQUEST_AGPS_SET_DATETIME, year, month, day};
        return command;
    }

    /**
     * Reads one workout: a 0x700-byte lap block at startSector * 0x1000 and track points from the
     * next sector up to endSector, then writes the result through TKLCreator. Workouts whose file
     * already exists are skipped and reported as false. Example: start 2, end 5 gives (5 - 2) *
     * 4096 = 12288 track bytes read from 0x3000.
     */
    private boolean processWorkoutBlock(String version, byte startSector, byte endSector) throws InterruptedException, IOException {
        //
        //Get lap info
        //
        final int LAP_INFO_SIZE = 0x700;
        byte[] lapBlock = new byte[LAP_INFO_SIZE];
        // & 0xFF applies to the sector difference, so a wrapped byte difference is taken as
        // unsigned.
        byte[] trackPointsBlock = new byte[(endSector-startSector & 0xFF) * FLASH_SECTORS_SIZE];
        int flashAddress = FLASH_SECTORS_SIZE * startSector;
        TKLCreator tklCreator=new TKLCreator();
        lapBlock = readFlash(flashAddress, LAP_INFO_SIZE);

        transferProgressText.append(String.format("Lap(%d), Track Points(%d)\n", (lapBlock[2]&0xFF), (((lapBlock[1]&0xFF)<<8)+((lapBlock[0])&0xFF))));
        transferProgressText.append(String.format("%s", tklCreator.getFileName(lapBlock)));

        // The existing-file check uses the lap block alone, so the track sectors are not read for
        // a workout already saved.
        if (tklCreator.isFileExists(lapBlock))
        {
            transferProgressText.append("---> File exist\n");
            transferProgressBar.setValue(endSector);
            return false;
        }
        else
        {
            transferProgressText.append("\n");
        }
        
        // Sizes here are whole 4096-byte sectors, so readFlashwk always reads them in full
        // 0x40-byte requests.
        trackPointsBlock = readFlashwk(FLASH_SECTORS_SIZE * (startSector+1), trackPointsBlock.length);
        if (trackPointsBlock == null) {
            return false;
        }

        //transfer progress
        transferProgressBar.setValue(endSector&0xFF);

        tklCreator.CreateFile(version.getBytes(), lapBlock, trackPointsBlock);
        return true;
    }

    /**
     * Reads the version reply and copies bit 0 of the temperature, depth and time bytes into the
     * settings' unit preferences. Progress goes 0, 1, 2, then the completion message is shown and
     * the dialog hidden.
     */
    public boolean readWatchSettings() throws InterruptedException, IOException {
        boolean success = false;
        ReadFlashSuccess = false;
        String watchVersion = null;

        if (initialize(true)) {

            //
            //Get Watch Info
            //
            byte[] getVersionCommand = {REQUEST_SW_VERSION};
            //transfer settings
            transferProgressBar.setMinimum(0);
            transferProgressBar.setMaximum(2);
            transferProgressBar.setValue(0);

            writePacket(getVersionCommand);

            int waitNum =0;
            while(true){
                if(input.available() > 0)
                {
                    Thread.sleep(10);
                    break;
                }
                Thread.sleep(10);
                waitNum ++;
                if(waitNum > 10)
                    break;
            }
            if (input.available() > 0) {
                int   available = input.available();

                byte[] chunk = new byte[available];
                Arrays.fill(chunk, (byte) 0);
                byte[] data = new byte[available-9];
                input.read(chunk, 0, available);

                if (isPacketValid(chunk) && chunk[4] == RESPONSE_SW_VERSION) {
                    System.arraycopy(chunk, 5, data, 0, available - 9);

                    pWatchCfg.ucEEPROM_KB = data[0];
                    pWatchCfg.wPrjNum = (short)(((data[1] & 0xFF) << 8) + (data[2] & 0xFF));
                    pWatchCfg.szLongVersion = Arrays.copyOfRange(data, 3, 18);
                    pWatchCfg.ucDepth_Imperial = data[19];
                    pWatchCfg.ucTemp_degF = data[20];
                    pWatchCfg.ucTime_12Hr = data[21];
                    pWatchCfg.ucFwUpdStatus = data[22];

                    transferProgressBar.setValue(1);
                    //update settings into configuration
                    boolean temperatureIndex = ((pWatchCfg.ucTemp_degF & 0x01) == 0) ? false : true;
                    boolean depthIndex = ((pWatchCfg.ucDepth_Imperial & 0x01) == 0) ? false : true;
                    boolean timeIndex = ((pWatchCfg.ucTime_12Hr & 0x01) == 0) ? false : true;
                    Global.settings.setUnitPreference(temperatureIndex, depthIndex, timeIndex);
                    transferProgressBar.setValue(2);
                    ShowCompleteProgressDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_READ_SETTING_COMPLETED"));
                    dataTransferDialog.setVisible(false);

                    success = true;
                } else {

                    return false;
                }
            } else {
                return success;
            }
        } else {
            return success;
        }

        return success;
    }
    
    /**
     * Sends erase command 0x3B and succeeds only when a strict-valid 0x3C reply is already in the
     * buffer after writePacket's 20 ms sleep; with no bytes yet it returns false.
     */
    public boolean EraseAllDiveData() throws InterruptedException, IOException {
        boolean success = false;
      
        byte[] eraseCommand = {REQUEST_ERASE_DIVE_DATA};
        writePacket(eraseCommand);
        
        if (input.available() > 0) {
            int available = input.available();

            byte[] chunk = new byte[available];
            Arrays.fill(chunk, (byte) 0);
            byte[] data = new byte[available - 9];
            input.read(chunk, 0, available);

            if (isPacketValid(chunk) && chunk[4] == RESPONSE_ERASE_DIVE_DATA) {
                System.out.println("Erase all watch dive data complete");
                success = true;
            }    
        }
        
        return(success);
    }

    private void ShowCompleteProgressDialog(JDialog parentDlg, String messageStr) {

        JOptionPane.showMessageDialog(parentDlg, messageStr);
    }

    /**
     * Sends 0x24 and needs a strict-valid 0x25 reply right after writePacket's 20 ms sleep;
     * callers run it before every erase or write sequence.
     */
    private boolean unprotectFlash() throws IOException {
        byte[] cmd = {REQUEST_NOT_PROTECT_CODE};
        writePacket(cmd);

        if (input.available() > 0) {
            int available = input.available();

            byte[] chunk = new byte[available];
            Arrays.fill(chunk, (byte) 0);
            input.read(chunk, 0, available);

            if (isPacketValid(chunk) && chunk[4] == RESPONSE_NOT_PROTECT_CODE) {
                return true;
            }
        }
        return false;
    }

    
    /**
     * Reads size bytes from readAddress in requests of up to 128 bytes, each followed by a wait of
     * up to about 110 ms. The payload of each reply is copied to offset addr - readAddress.
     * Example: size 300 gives requests of 128, 128 and 44 bytes; size 0x18 gives one 24-byte
     * request. The first missing or invalid reply returns null, which every caller treats as
     * failure.
     */
    public byte[] readFlash(int readAddress, int size) throws InterruptedException, IOException {
        int readSize = BLOCK_SIZE;
        byte[] data = new byte[size];
        int address = readAddress;
        byte addrsize=0;
        
        for (int addr = address; addr < address + size;) {
            if((addr + readSize) <= (address + size))
                addrsize=(byte) readSize;
            else
                addrsize=(byte) ((address + size) - addr);
            writePacket(getReadFlashCommand(addr, addrsize));
            
            int waitNum =0;
            while(true){
                if(input.available() > 0)
                {
                    Thread.sleep(10);
                    break;
                }
                Thread.sleep(10);
                waitNum ++;
                if(waitNum > 10)
                    break;
            }
            if (input.available() > 0) {
                int   available = input.available();

                byte[] chunk = new byte[available];
                Arrays.fill(chunk, (byte) 0);
                input.read(chunk, 0, available);

                if (isPacketValid(chunk) && chunk[4] == RESPONSE_READ_FLASH) {
                    // The copied length comes from the reply size (available - 9), so the reply
                    // must hold exactly one frame for the data to land at the right place.
                    System.arraycopy(chunk, 5, data, addr - address, available - 9);
                } else {
                    return null;
                }
            } else {
                return null;
            }

            addr += readSize;
        }
        return data;
    }
    
    /**
     * Reads in 0x40-byte requests (or one request when size is below 80) without a polling loop,
     * relying on writePacket's 20 ms sleep. The progress bar shows the current 4096-byte sector
     * index minus 1. Any missing or invalid reply returns null.
     */
    public byte[] readFlashwk(int readAddress, int size) throws IOException {
        byte readSize = (byte) (size < 80 ? size : 0x40);
        byte[] data = new byte[size];
        int address = readAddress;
        byte addrsize=0;
        
        for (int addr = address; addr < address + size;) {
            transferProgressBar.setValue((addr/FLASH_SECTORS_SIZE&0xFF)-1);
            if((addr + readSize) <= (address + size))
                addrsize=readSize;
            else
                addrsize=(byte) ((addr + readSize) - (address + size));
            writePacket(getReadFlashCommand(addr, addrsize));
            if (input.available() > 0) {
                int   available = input.available();

                byte[] chunk = new byte[available];
                Arrays.fill(chunk, (byte) 0);
                input.read(chunk, 0, available);

                if (isPacketValid(chunk) && chunk[4] == RESPONSE_READ_FLASH) {
                    System.arraycopy(chunk, 5, data, addr - address, available - 9);
                } 
                else {
                    return null;
                }
            } 
            else {
                return null;
            }
            addr += readSize;
        }
        return data;
    }

    public boolean writeSector(int address, byte[] data) throws IOException {
        // Writes a full sector after erasing it first.
        return writeSector(address, data, true);
    }

    /**
     * Optionally erases the sector at address, then writes 4096 bytes of data as 64 write commands
     * of 0x40 bytes. Each erase or write reply must be a strict-valid 0x15 or 0x17 frame already
     * in the buffer, else false. Example: address 0xF9000 writes 0xF9000, 0xF9040 up to 0xF9FC0.
     * data must hold at least 4096 bytes.
     */
    public boolean writeSector(int address, byte[] data, boolean erase) throws IOException {
        boolean success = true;

        if (erase) {
            writePacket(getEraseFlashCommand(address));

            if (input.available() > 0) {
                int   available = input.available();

                byte[] chunk = new byte[available];
                Arrays.fill(chunk, (byte) 0);
                input.read(chunk, 0, available);

                if (!isPacketValid(chunk) || chunk[4] != RESPONSE_ERASE_FLASH) {
                    return false;
                }
            } else {
                return false;
            }
        }

        byte writeSize = 0x40;
        // 0x1000 / 0x40 = 64 iterations, one per write command.
        for (int addr = address; addr < address + FLASH_SECTORS_SIZE;) {
            byte[] block = new byte[writeSize];

            System.arraycopy(data, addr - address, block, 0, writeSize);

            writePacket(getWriteFlashCommand(addr, writeSize, block));
            if (input.available() > 0) {
                int   available = input.available();

                byte[] chunk = new byte[available];
                Arrays.fill(chunk, (byte) 0);
                input.read(chunk, 0, available);

                if (!isPacketValid(chunk) || chunk[4] != RESPONSE_WRITE_FLASH) {
                    return false;
                }
            } else {
                return false;
            }

            addr += writeSize;
        }
        return success;
    }

    public void setPathManager(PathManager manager) {
        pManager=manager;
    }
    
    /**
     * Clears the workout area of sector 0 and writes it back. Bytes 0x100 to 0x4FF are set to
     * 0xFF, the 32-byte allocatedSector table goes to 0xE0..0xFF, and, when force is set or path
     * auto-clear is on, the ten path counts at 0x500 and names at 0x600 are reset to 0 and
     * "Path1".."Path10". Returns false if sector 0 cannot be read, unprotected or written.
     */
    public boolean deleteWorkouts(boolean force) throws InterruptedException, IOException {
        System.out.println("Delete Workouts");
        boolean success = false;

        byte[] data = readFlash(0, FLASH_SECTORS_SIZE);
        if (data == null) {
            return false;
        }
        if (unprotectFlash() == false) {
            return false;
        }

        for (int i = 0x100; i < 0x500; i++) {
            data[i] = (byte) 0xFF;
        }

        // allocatedSector is 32 bytes, so this fills 0xE0 to 0xFF and ends just before the cleared
        // 0x100 range.
        System.arraycopy(allocatedSector, 0,data, 0xE0, allocatedSector.length);

        // Path slots are kept unless forced (as updateFirmware does) or the user enabled
        // auto-clear.
        if (force==true || Global.settings.isAutoClearPath() == true) {
            for (int i = 0; i < 10; i++) {
                data[0x500 + i] = 0;

                // Same default "PathN" plus NUL format that writeWatchPaths uses for empty slots.
                String pathName=new String("Path")+String.format("%d", i+1)+new String(new char[1]);// add '\0'
                System.arraycopy(pathName.getBytes(), 0, data, 0x600+(i*32), pathName.length());
            }
        }

        success = writeSector(0, data);
        return success;
    }
    
    //Write setting section
    
    public boolean writeWatchSettings() throws InterruptedException, IOException {

        // Sends unit command 0x44 built from Global.watchConfiguration: depth byte 1 when metric,
        // temperature byte 1 when Celsius, time byte 1 for 24-hour, then a 0 byte. The wait is 1 s
        // plus up to 11 polls of 100 ms, about 2.1 s in all. On a missing or wrong reply it shows
        // a communication error, hides the progress bar and returns false.
        boolean success = false;
        if (initialize(true)) {
            //transfer settings
            transferProgressBar.setMaximum(2);
            transferProgressBar.setValue(0);

                // Runs before the unit command; a refused unprotect returns false without any
                // message.
                if (unprotectFlash() == false) {
                    return false;
                }

                byte depthByte = 0;
                byte tempByte = 0;
                byte timeByte = 0;
                if (Global.watchConfiguration.getMetric() == false) {
                    depthByte = 0;
                } else {
                    depthByte = 1;
                }
                if (Global.watchConfiguration.getCelsius() == false) {
                    tempByte = 0;
                } else {
                    tempByte = 1;
                }
                if (Global.watchConfiguration.get24Hr() == false) {
                    timeByte = 0;
                } else {
                    timeByte = 1;
                }

                byte[] data = new byte[5];
                data[0] = REQUEST_WATCH_SET_UNIT;
                data[1] = depthByte;
                data[2] = tempByte;
                data[3] = timeByte;
                data[4] = 0;

            try {
                writePacket(data);
                Thread.sleep(1000);
                int waitNum =0;
                while(true){
                    if(input.available() > 0)
                    {
                        Thread.sleep(10);
                        break;
                    }
                    Thread.sleep(100);
                    waitNum ++;
                    if(waitNum > 10)
                        break;
                }

                //transfer settings
                transferProgressBar.setValue(1);

                if (input.available() > 0) {
                    int available = input.available();

                    byte[] chunk = new byte[available];
                    Arrays.fill(chunk, (byte) 0);
                    input.read(chunk, 0, available);

                    if (!isPacketValid(chunk) || chunk[4] != RESPONSE_WATCH_SET_UNIT) {
                        JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_COMMUNICATION_ERROR"), Global.resourceBundle.getString("DIALOG_MESSAGE"), 0);
                        // Only the bar is hidden here; the dialog itself is hidden later by done.
                        transferProgressBar.setVisible(false);
                        return false;
                    }
                } else {
                    JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_COMMUNICATION_ERROR"), Global.resourceBundle.getString("DIALOG_MESSAGE"), 0);
                    transferProgressBar.setVisible(false);
                    return false;
                }
                //completed write command
                transferProgressBar.setValue(2);
                success = true;
            } catch (Exception e) {
                JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_COMMUNICATION_ERROR"), Global.resourceBundle.getString("DIALOG_MESSAGE"), 0);
                transferProgressBar.setVisible(false);
                return false;
            }
        } else { //initialize
            return false;
        }
        //complete
        transferProgressBar.setValue(3);

        // Reached only on success; progress value 3 is set above although the maximum is 2.
        ShowCompleteProgressDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_WRITE_SETTING_COMPLETED"));
        dataTransferDialog.setVisible(false);

        return success;
    }
    
    /**
     * Sends the local date and time with command 0x39 after unprotecting the flash, waiting 1 s
     * plus up to 11 polls of 100 ms for a strict-valid 0x3A reply. Failure shows a communication
     * error and hides the progress bar.
     */
    public boolean SyncPCTimeWithWatch() throws InterruptedException, IOException {
        boolean success = false;
        if (initialize(true)) {
            //transfer settings
            transferProgressBar.setMaximum(2);
            transferProgressBar.setValue(0);

                if (unprotectFlash() == false) {
                    return false;
                }

                byte[] command =  DiverMaster_getSetDateTimeCmd();

            try {
                writePacket(command);
                Thread.sleep(1000);
                int waitNum =0;
                while(true){
                    if(input.available() > 0)
                    {
                        Thread.sleep(10);
                        break;
                    }
                    Thread.sleep(100);
                    waitNum ++;
                    if(waitNum > 10)
                        break;
                }

                //transfer progress
                transferProgressBar.setValue(1);

                if (input.available() > 0) {
                    int available = input.available();

                    byte[] chunk = new byte[available];
                    Arrays.fill(chunk, (byte) 0);
                    input.read(chunk, 0, available);

                    if (!isPacketValid(chunk) || chunk[4] != RESPONSE_WATCH_SET_DATETIME) {
                        JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_COMMUNICATION_ERROR"), Global.resourceBundle.getString("DIALOG_MESSAGE"), 0);
                        transferProgressBar.setVisible(false);
                        return false;
                    }
                } else {
                    JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_COMMUNICATION_ERROR"), Global.resourceBundle.getString("DIALOG_MESSAGE"), 0);
                    transferProgressBar.setVisible(false);
                    return false;
                }
                //completed write command
                transferProgressBar.setValue(2);
                success = true;
            } catch (Exception e) {
                JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_COMMUNICATION_ERROR"), Global.resourceBundle.getString("DIALOG_MESSAGE"), 0);
                transferProgressBar.setVisible(false);
                return false;
            }
        } else { //initialize
            return false;
        }
        //complete
        transferProgressBar.setValue(3);

        ShowCompleteProgressDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_SYNC_WITH_PC_TIME_COMPLETED"));
        dataTransferDialog.setVisible(false);

        return success;
    }

    /**
     * Queries the watch, stops early when the reply says assisted GPS is unsupported (byte 8 not
     * 1) or already updated (byte 5 is 1), and otherwise downloads the data file by FTP. The file
     * is written sector by sector from 0xE6000, and the data's date is sent with command 0x2E. A
     * failed FTP connection returns true without a message; both early stops cancel the worker and
     * also return true.
     */
    private boolean updateAgps() throws InterruptedException, IOException {   
        boolean success = true;

        if (initialize(true)) {

            writePacket(getQueryWatchCommand());

            int available;
            byte[] chunk;
            if (input.available() > 0) {
                available = input.available();

                chunk = new byte[available];
                Arrays.fill(chunk, (byte) 0);
                input.read(chunk, 0, available);

                if (!isPacketValid(chunk) || chunk[4] != RESPONSE_QUERY_WATCH) {
                    return false;
                }
            } else {
                return false;
            }

            // The two flag bytes are read only from replies longer than 11 bytes; shorter replies
            // skip both checks and go straight to the download.
            if (available > 11) {
                if (chunk[8] != 1) {
                    JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("DIALOG_AGPS_NOT_SUPPORTED"), Global.resourceBundle.getString("DIALOG_MESSAGE"), 1);

                    dataTransferDialog.setVisible(false);
                    this.cancel(true);

                    return true;
                }

                if (chunk[5] == 1) {
                    JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("DIALOG_AGPS_ALREADY_UPDATED"), Global.resourceBundle.getString("DIALOG_MESSAGE"), 1);

                    dataTransferDialog.setVisible(false);
                    this.cancel(true);

                    return true;
                }
            }

            FtpAgpsHandler agpsHandler = new FtpAgpsHandler(dataTransferDialog);
            transferText.setText(Global.resourceBundle.getString("DIALOG_FTP_DOWNLOAD"));

            if (agpsHandler.connectFTP()) {
                transferText.setText(Global.resourceBundle.getString("DIALOG_WRITING_DATA"));
                
                File file = agpsHandler.getAgpsFile();
                
                if (unprotectFlash() == false) {
                    return false;
                }
                
                InputStream is = new FileInputStream(file);
                int length = (int)file.length();
                final byte writeSize = 0x40;
                int agpsAddr;

                transferProgressBar.setMaximum(0xF3000);
                transferProgressBar.setMinimum(0xE6000);
                
                // Writes whole 4096-byte sectors from 0xE6000 up to 0xF3000 inclusive, at most 14
                // sectors, while file bytes remain. A 10000-byte file writes 0xE6000, 0xE7000 and
                // 0xE8000; length goes 10000, 5904, 1808, -2288 and the loop stops.
                for (agpsAddr=0xE6000; agpsAddr<=0xF3000&&length>0; agpsAddr+=FLASH_SECTORS_SIZE) {
                    // A fresh zeroed array each time, so the bytes after the file's end in the
                    // last sector are written as 0.
                    byte[] epoData = new byte[FLASH_SECTORS_SIZE];

                    is.read(epoData, 0, length>=FLASH_SECTORS_SIZE?FLASH_SECTORS_SIZE:length);
                    length -= FLASH_SECTORS_SIZE;
                    transferProgressBar.setValue(agpsAddr);
                    
                    if (writeSector(agpsAddr, epoData) == false) {
                        is.close();
                        return false;
                    }
                 }
                is.close();
                
                writePacket(getAgpsSetTimeCommand(agpsHandler.getYear(), agpsHandler.getMonth(), agpsHandler.getDay()));

                // The date reply is checked only when bytes have arrived; with no reply the method
                // still reports completion.
                if (input.available() > 0) {
                    available = input.available();

                    chunk = new byte[available];
                    Arrays.fill(chunk, (byte) 0);
                    input.read(chunk, 0, available);

                    if (!isPacketValid(chunk) || chunk[4] != RESPONSE_AGPS_SET_DATETIME) {
                        return false;
                    }
                }
            }
            else
            {
                return true;
            }
        } 
        
        JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_PROCESS_COMPLETED"), Global.resourceBundle.getString("DIALOG_MESSAGE"), 1);

        return success;
    }

    /**
     * Parses a version reply already in the buffer with the lenient frame check, fills pWatchCfg
     * and TotalFlashSize, and returns true only for project number 12050 or 15001. No reply gives
     * false.
     */
    private boolean DiverMaster_GetWatchInfo()  throws InterruptedException, IOException
    {
        boolean success = false;
        if (input.available() > 0) {
            int available = input.available();

            byte[] chunk = new byte[available];
            Arrays.fill(chunk, (byte) 0);
            byte[] data = new byte[available - 9];
            input.read(chunk, 0, available);
            if (DiverMaster_isPacketValid(chunk)){
                byte[] dataBlock = DiverMaster_getValidPacket(chunk);
                System.arraycopy(dataBlock, 5, data, 0, available-9);
                pWatchCfg.ucEEPROM_KB = data[0];
                pWatchCfg.wPrjNum = (short)(((data[1] & 0xFF) << 8) + (data[2] & 0xFF));
                // Here the version text is bytes 3 to 18, 16 bytes.
                pWatchCfg.szLongVersion = Arrays.copyOfRange(data, 3, 19);
                pWatchCfg.ucDepth_Imperial = data[19];
                pWatchCfg.ucTemp_degF = data[20];
                pWatchCfg.ucTime_12Hr = data[21];
                pWatchCfg.ucFwUpdStatus = data[22];
                TotalFlashSize = (pWatchCfg.ucEEPROM_KB*FLASH_SECTOR_SIZE) - FLASH_SECTOR_SIZE;
                
                System.out.println("DiverMaster_GetWatchInfo() wPrjNum = " + pWatchCfg.wPrjNum + "; LongVersion = " + new String(pWatchCfg.szLongVersion));

                if (pWatchCfg.wPrjNum == 12050 || pWatchCfg.wPrjNum == 15001)
                {
                    success = true;
                } 
                else
                {
                    success = false;
                }
            }
            else
            {
                success = false;
            }
        }
        
        return(success);
    }
    
    /**
     * Parses the version reply the caller just requested. For project 12050 or 15001 it rewrites
     * Watch.ini with the first 23 payload bytes and returns true. Any other project number, or no
     * reply at all, falls back to ReadWatchINI and the file left by an earlier run; an invalid
     * frame returns false.
     */
    private boolean Get_And_Save_Watch_Info()  throws InterruptedException, IOException
    {
        boolean success = false;
        if (input.available() > 0) {
            int available = input.available();

            byte[] chunk = new byte[available];
            Arrays.fill(chunk, (byte) 0);
            byte[] data = new byte[available - 9];
            input.read(chunk, 0, available);
            if (DiverMaster_isPacketValid(chunk)){
                byte[] dataBlock = DiverMaster_getValidPacket(chunk);
                System.arraycopy(dataBlock, 5, data, 0, available-9);
                pWatchCfg.ucEEPROM_KB = data[0];
                pWatchCfg.wPrjNum = (short)(((data[1] & 0xFF) << 8) + (data[2] & 0xFF));
                pWatchCfg.szLongVersion = Arrays.copyOfRange(data, 3, 19);
                pWatchCfg.ucDepth_Imperial = data[19];
                pWatchCfg.ucTemp_degF = data[20];
                pWatchCfg.ucTime_12Hr = data[21];
                pWatchCfg.ucFwUpdStatus = data[22];
                TotalFlashSize = (pWatchCfg.ucEEPROM_KB*FLASH_SECTOR_SIZE) - FLASH_SECTOR_SIZE;
                
                System.out.println("Get_And_Save_Watch_Info() wPrjNum = " + pWatchCfg.wPrjNum + "; LongVersion = " + new String(pWatchCfg.szLongVersion));
                
                // Set only on this path, so when no reply is present and no earlier call set it,
                // ReadWatchINI returns false.
                strWatchCfgFile = Global.settings.getWorkoutPath() + File.separatorChar + WATCH_CFG_FILE;
                
                if (pWatchCfg.wPrjNum == 12050 || pWatchCfg.wPrjNum == 15001)
                {
                    File WatchCfg = new File(strWatchCfgFile);

                    if (WatchCfg.exists())
                    {
                        WatchCfg.delete();
                    }

                    WatchCfg.createNewFile();
                    FileOutputStream WatchCfgOut = new FileOutputStream(WatchCfg);
                    // The 23 header bytes: KB, project number, version text, the three unit bytes
                    // and the update status; GetWatchSetting0x40 later appends the settings blob
                    // after them.
                    WatchCfgOut.write(data, 0, 23);
                    WatchCfgOut.close();

                    System.out.println("Get_And_Save_Watch_Info() OK, watch version = " + pWatchCfg.wPrjNum);
                    success = true;
                }
                else
                {
                    success = ReadWatchINI();
                }
            }
            else
            {
                success = false;
            }
        }
        else
        {
            success = ReadWatchINI();
        }
        
        return(success);
    }
    
    /**
     * Restores pWatchCfg from Watch.ini and puts every byte after the 23-byte header into
     * WatchSettingHexBuffer. A file with another project number gives false. When the file does
     * not exist the method returns true and leaves pWatchCfg and the buffer unchanged.
     */
    private boolean ReadWatchINI() throws IOException
    {
        if (strWatchCfgFile == "")
        {
            return false;
        }
        
        File WatchCfg = new File(strWatchCfgFile);
        
        if (WatchCfg.exists())
        {    
                FileInputStream WatchCfgInput = new FileInputStream(WatchCfg);
                byte[] readData = new byte[WatchCfgInput.available()];
                WatchCfgInput.read(readData);
                WatchCfgInput.close();
               

                pWatchCfg.ucEEPROM_KB = readData[0];
                pWatchCfg.wPrjNum = (short)(((readData[1] & 0xFF) << 8) + (readData[2] & 0xFF));
                pWatchCfg.szLongVersion = Arrays.copyOfRange(readData, 3, 19);
                pWatchCfg.ucDepth_Imperial = readData[19];
                pWatchCfg.ucTemp_degF = readData[20];
                pWatchCfg.ucTime_12Hr = readData[21];
                pWatchCfg.ucFwUpdStatus = readData[22];
               
                
                if (pWatchCfg.wPrjNum == 12050 || pWatchCfg.wPrjNum == 15001)
                {  
                    System.out.println("Get_And_Save_Watch_Info(): Read back watch.ini OK, watch version = " + pWatchCfg.wPrjNum);
                    
                    // The blob length is file length minus 23, so a header-only file yields an
                    // empty buffer, which DiverMaster_SetWatchSetting0x42 treats as nothing to
                    // send.
                    WatchSettingHexBuffer = new byte[readData.length - 23];
                    System.arraycopy(readData, 23, WatchSettingHexBuffer, 0, readData.length - 23);
                } 
                else
                {
                    System.out.println("Get_And_Save_Watch_Info(): No watch.ini");
                    return false;
                }
        }
        
        return true;
    }
    
    
    /**
     * Uses Watch.ini to build the FTP index file name for the watch model and version, and asks
     * FtpFirmwareHandler for a newer image. It returns the downloaded file, or null when Watch.ini
     * is absent, the handler reports no update, or no file was obtained. The local strWatchCfgFile
     * shadows the field and does not change it.
     */
    public File GetFTPInfo(boolean AutoCheck_DoInBackground)  throws InterruptedException, IOException
    {
        boolean success = false;
        File firmwareFile = null;
        String strWatchCfgFile = Global.settings.getWorkoutPath() + File.separatorChar + WATCH_CFG_FILE;
        File WatchCfg = new File(strWatchCfgFile);
        
        if(!WatchCfg.exists())
        {
            success=false;
            return(firmwareFile);
        }
                
        FileInputStream WatchCfgIn = new FileInputStream(WatchCfg);
        byte[] data = new byte[WatchCfgIn.available()];
        WatchCfgIn.read(data);
        WatchCfgIn.close();
        
        // Project number from bytes 1-2 and version text from bytes 3-18 of the saved header, the
        // same layout Get_And_Save_Watch_Info wrote.
        short ModelNumber = (short)(((data[1] & 0xFF) << 8) + (data[2] & 0xFF));
        String versionString = new String(Arrays.copyOfRange(data, 3, 19));
        String ftpIndexFile;
        
        // Only project 12050 gets its own index prefix; every other value uses the 15001 prefix.
        if(ModelNumber == 12050)
        {
            ftpIndexFile = Constants.FTP_LATITUDE_FIRMWARE_DIR + versionString.substring(8, 13) + 
                    File.separatorChar + "12050" + versionString.substring(7, 16) + ".txt";
        }
        else
        {
            ftpIndexFile = Constants.FTP_LATITUDE_FIRMWARE_DIR + versionString.substring(8, 13) + 
                    File.separatorChar + "15001" + versionString.substring(7, 16) + ".txt";
        }

        FtpFirmwareHandler firmwareHandler = new FtpFirmwareHandler(dataTransferDialog);
        transferText.setText(Global.resourceBundle.getString("DIALOG_FTP_DOWNLOAD"));
        
        // Characters 5 and 6 of the version text are parsed as an integer and passed to the
        // handler as the minor version.
        int minorVersion = Integer.valueOf(versionString.substring(5, 7));

        if(firmwareHandler.connectFTP(ftpIndexFile, versionString, minorVersion, AutoCheck_DoInBackground) != false)
        {   
            firmwareFile = firmwareHandler.getFirmwareFile();
            if (firmwareFile == null) {
                System.out.println("GetFTPInfo(): Download firmware file fail, got an empty file!");
                return(firmwareFile);
            }
            else
            {
                System.out.println("GetFTPInfo() OK");
            }

            return(firmwareFile);

        }
        else
        {
            System.out.println("GetFTPInfo(): No firmware update");
            return(firmwareFile);
        }      
    }
    
    /**
     * Checks a firmware file against the checksum it carries. The stored value is bytes 108-111
     * read little-endian (readInt is big-endian, hence reverseBytes). The computed value starts at
     * FW_STARTING_CHECKSUM; for each other byte it rotates left 8 bits and XORs the byte. Example:
     * 0x5AA53968 with byte 0x01 becomes 0xA539685A, then 0xA539685B.
     */
    private boolean GetCheckSum(File firmwareFile) throws InterruptedException, IOException
    {
        boolean success = false;
        RandomAccessFile raf = new RandomAccessFile(firmwareFile.getAbsolutePath(), "r");
        transferText.setText(Global.resourceBundle.getString("DIALOG_WRITING_DATA"));
        //get file checksum   
        raf.seek(FW_CHECKSUM_POSITION_START);
        int readCheckSum = Integer.reverseBytes(raf.readInt());
        // compute checksum  
        FileInputStream in = new FileInputStream(firmwareFile.getAbsolutePath());  
        int calculatedCheckSum = FW_STARTING_CHECKSUM;  
        int dwMSB = 0;  
        int c = 0;  
        int i = 0;  
        while ((c = in.read()) != -1) {  
            if ((i < FW_CHECKSUM_POSITION_START) | (i > FW_CHECKSUM_POSITION_END))  
            {  
            // Extracts the top byte before the shift discards it, so the shift plus add is a left
            // rotation by 8 bits.
            dwMSB = (calculatedCheckSum & 0xFF000000) >> 24 & 0xFF;  
            calculatedCheckSum = calculatedCheckSum << 8;  
            calculatedCheckSum += dwMSB;  
            calculatedCheckSum ^= c;  
            }  
            i++;  
        }  
        in.close();
        if (readCheckSum == calculatedCheckSum) {
            System.out.println("GetCheckSum() OK");
            success = true;
        }
        else {
            System.out.println("GetCheckSum(): checksum incorrect!");
        }
                
        return(success);
    }
       
    /**
     * Sends command 0x18 to start a firmware update, waits 2.5 s, then polls up to 11 times at 100
     * ms. It returns true only for a lenient-valid frame with code 0x19.
     */
    private boolean DiverMaster_FirmwareUpdateDiverCommand()  throws InterruptedException, IOException
    {
        boolean success = false;
        byte[] fwupdCommand = {REQUEST_FWUPD_DIVER};
        writePacket(fwupdCommand);
        System.out.println("FirmwareUpdateDiverCommand() 0x18 sent");
        Thread.sleep(2500);
        int retry = 10, retry_num = 0;   
        while (!(input.available() > 0))
        {
            Thread.sleep(100);
            retry_num ++;
            if(retry_num > retry) // if there is no response for 10 iterations
                 break;
        }
        if(input.available() > 0)
        {
            int   available = input.available();

            byte[] chunk = new byte[available];
            Arrays.fill(chunk, (byte) 0);
            input.read(chunk, 0, available);
            if (DiverMaster_isPacketValid(chunk)){
                byte[] dataBlock = DiverMaster_getValidPacket(chunk);
                if ((dataBlock[4] == RESPONSE_FWUPD_DIVER))
                {
                    System.out.println("FirmwareUpdateDiverCommand() OK: Send cmd 0x18 to watch and receive 0x19 from watch");
                    success = true;
                }
                else
                {
                    System.out.println("FirmwareUpdateDiverCommand() fail: Got response " + Integer.toHexString(chunk[4]) + "Not response 0x19 from watch");
                    success = false;
                }
            }
            else
            {
                System.out.println("FirmwareUpdateDiverCommand() fail: Got invalid packet form the watch.");
                success = false;
            }
        }
        else
        {
            System.out.println("FirmwareUpdateDiverCommand() fail: Got no response.");
            success = false;
        }

        return(success);
    }
    
    /**
     * Sums iCnt bytes of pSrcBuf from SrcPos into a 16-bit value. The & 0xFF is cast back to a
     * signed byte, so bytes of 0x80 and above add negatively: FF 01 sums to -1 + 1 = 0.
     */
    private short PlainCopyTwoSectorsWithChecksum(byte[] pSrcBuf, int SrcPos, int iCnt)
    {     
        byte ucValue;
        short m_dwDecodeChksum = 0;
        
        for(int i = 0; i < iCnt; i++) 	
        {
            ucValue = (byte) (pSrcBuf[SrcPos + i] & 0xFF);  
            m_dwDecodeChksum += ucValue;                    
        }
        
        return m_dwDecodeChksum;
    }
    
    /**
     * Sends command 0x44 with the unit bytes held in pWatchCfg and a 0 pad byte, waiting up to
     * about 110 ms for a lenient-valid 0x45 reply.
     */
    private boolean  DiverMaster_SetWatchUnit0x44()  throws InterruptedException, IOException
    {
        boolean success = false;
        byte[] command = new byte[5];
        command[0] = REQUEST_WATCH_SET_UNIT;
        command[1] = pWatchCfg.ucDepth_Imperial;
        command[2] = pWatchCfg.ucTemp_degF;
        command[3] = pWatchCfg.ucTime_12Hr;
        command[4] = 0;
        writePacket(command);
        
        int waitNum =0;
        while(true){
            if(input.available() > 0)
            {
                Thread.sleep(10);
                break;
            }
            Thread.sleep(10);
            waitNum ++;
            if(waitNum >10)
                break;
        }
        if(input.available() > 0)
        {
            int   available = input.available();

            byte[] chunk = new byte[available];
            Arrays.fill(chunk, (byte) 0);
            input.read(chunk, 0, available);
            if (!DiverMaster_isPacketValid(chunk))
            {
                System.out.println("DiverMaster_SetWatchSetting0x44() Fail: Got invalid packet");
                return false; 
            }
            else
            {
                byte [] dataBlock = DiverMaster_getValidPacket(chunk);
                if (dataBlock[4] != RESPONSE_WATCH_SET_UNIT) 
                {
                    System.out.println("DiverMaster_SetWatchSetting0x44() Fail: Incorrect response: watch return response " + Integer.toHexString(dataBlock[4]));
                    return false;
                }
                else
                {
                    System.out.println("DiverMaster_SetWatchSetting0x44() OK");
                    return true;
                }
            }
        }
        else
        {
            success = false;
        }
        
        return(success);
    }
    
    /**
     * Sends the saved settings blob back with command 0x42. The blob comes from
     * WatchSettingHexBuffer, or is loaded from Watch.ini after its 23-byte header when the buffer
     * is null. Returns false when no blob can be found, true without sending when the blob is
     * empty, and otherwise true only for a lenient-valid 0x43 reply.
     */
    private boolean  DiverMaster_SetWatchSetting0x42()  throws InterruptedException, IOException
    {
        boolean success = false;
        //prepare hex
        if (WatchSettingHexBuffer == null)
        {   
            File WatchINI = new File(strWatchCfgFile);
                                
            if (WatchINI.exists())
            {
                FileInputStream readWatchINI = new FileInputStream(WatchINI);
                byte[] readWatchBuffer = new byte[readWatchINI.available()];
                readWatchINI.read(readWatchBuffer);
                
                WatchSettingHexBuffer = new byte[readWatchBuffer.length - 23];
                System.arraycopy(readWatchBuffer, 23, WatchSettingHexBuffer, 0, readWatchBuffer.length - 23);
            }
        }

        if (WatchSettingHexBuffer == null)
        {
            return false;
        }
        else if (WatchSettingHexBuffer.length == 0)
        {
            return true;
        }
        
        // Payload is the 0x42 code followed by the blob unchanged, so the frame length field is
        // blob length + 1.
        byte[] command = new byte[WatchSettingHexBuffer.length + 1];
        command[0] = REQUEST_SET_WATCH_SETTING_HEX;  
        System.arraycopy(WatchSettingHexBuffer, 0, command, 1, WatchSettingHexBuffer.length);

        writePacket(command);
        int waitNum =0;

        while(true)
        {
            if(input.available() > 0)
            {
                Thread.sleep(10);
                break;
            }

            Thread.sleep(10);
            waitNum ++;

            if(waitNum >10)
                break;
        }

        if(input.available() > 0)
        {
            int   available = input.available();
            byte[] chunk = new byte[available];
            Arrays.fill(chunk, (byte) 0);
            byte[] data = new byte[available-9];
            input.read(chunk, 0, available);

            if (!DiverMaster_isPacketValid(chunk))
            {
                System.out.println("DiverMaster_SetWatchSetting0x42() Fail: Got invalid packet");
                return false; 
            }
            else
            {
                byte [] dataBlock = DiverMaster_getValidPacket(chunk);
                if (dataBlock[4] != RESPONSE_SET_WATCH_SETTING_HEX)
                {
                    System.out.println("DiverMaster_SetWatchSetting0x42() Fail: Incorrect response: watch return response " + Integer.toHexString(dataBlock[4]));
                    return false;
                }
                else
                {
                    System.out.println("DiverMaster_SetWatchSetting0x42() OK");
                    return true;
                }
            }
        }
        else
        {
            success = false;
        }

        return(success);
    }
   
    /**
     * Fetches the settings blob with command 0x40 and keeps it in WatchSettingHexBuffer. It then
     * appends the blob to Watch.ini by writing Watch.ini + blob to WatchBackup.ini and renaming
     * that over Watch.ini. Example: a 23-byte header and a 200-byte blob give a 223-byte file,
     * from which ReadWatchINI recovers the 200 bytes at offset 23. Returns false when Watch.ini
     * does not exist, but the buffer is still set.
     */
    private boolean GetWatchSetting0x40()  throws InterruptedException, IOException
    {
        boolean success = false;
        byte[] fwupdCommand = {REQUEST_GET_WATCH_SETTING_HEX};
        writePacket(fwupdCommand);
        int waitNum =0;
        while(true)
        {
            if(input.available() > 0)
            {
                Thread.sleep(10);
                break;
            }
            Thread.sleep(10);
            waitNum ++;
            if(waitNum >10)
                break;
        }
        if(input.available() > 0)
        {
            int   available = input.available();

            byte[] chunk = new byte[available];
            Arrays.fill(chunk, (byte) 0);
            byte[] data = new byte[available-9];
            input.read(chunk, 0, available);
            if (!DiverMaster_isPacketValid(chunk))
            {
                System.out.println("GetWatchSetting0x40() Fail: Got invalid packet");
                return false; 
            }
            else
            {
                byte [] dataBlock = DiverMaster_getValidPacket(chunk);
                // Copies before checking the response code, so a reply with another code still
                // throws away nothing but is rejected just below.
                System.arraycopy(dataBlock, 5, data, 0, available - 9);
                
                if(dataBlock[4] != RESPONSE_GET_WATCH_SETTING_HEX)
                {
                    System.out.println("GetWatchSetting0x40() Fail: Incorrect response: watch return response " + Integer.toHexString(dataBlock[4]));
                    return false;
                }
                
                 //create tmp for data
                 WatchSettingHexBuffer=new byte[data.length];
                 System.arraycopy(data, 0, WatchSettingHexBuffer, 0, data.length);
                 
                 File WatchINI = new File(strWatchCfgFile);                     
                 if (WatchINI.exists())
                 {
                    FileInputStream readWatchINI = new FileInputStream(WatchINI);
                    byte[] readWatchCfg = new byte[readWatchINI.available()];
                    readWatchINI.read(readWatchCfg);
                    readWatchINI.close();
                    byte[] writeWatchCfg = new byte[(readWatchCfg.length) + (WatchSettingHexBuffer.length)]; 
                    System.arraycopy(readWatchCfg, 0, writeWatchCfg, 0, readWatchCfg.length);
                    System.arraycopy(WatchSettingHexBuffer, 0, writeWatchCfg, readWatchCfg.length, WatchSettingHexBuffer.length);
                    
                    String strWatchCfgFileBackup = strWatchCfgFile;
                    // Swaps only the file name, keeping the same directory as Watch.ini.
                    strWatchCfgFileBackup = strWatchCfgFileBackup.replace(WATCH_CFG_FILE, WATCH_CFG_FILE_BACKUP);
                    File NewWatchINI = new File(strWatchCfgFileBackup);
                    FileOutputStream writeWatchINI = new FileOutputStream(NewWatchINI);
                    writeWatchINI.write(writeWatchCfg);
                    writeWatchINI.close();

                    // Watch.ini is deleted before the rename, so between these two calls only the
                    // backup file holds the data.
                    WatchINI.delete();
                    NewWatchINI.renameTo(WatchINI);

                    System.out.println("GetWatchSetting0x40() OK");
                    success = true;
                 }
                 else
                 {
                     success = false;
                 }
            }
        }
        else
        {
            System.out.println("GetWatchSetting0x40() fail: get no response");
            success = false;
        }
        
        return(success);
    }
    
    /**
     * Writes the computer name, serial number and history text from the global text fields to the
     * watch's info block at 0xFC00. The fields are packed as 512 UTF-16 code units into 1024
     * bytes: name at unit 0, serial at unit 32, history at unit 64, byte offsets 0, 64 and 128.
     * Those are the offsets DiverMaster_ReadWatchInfo decodes. Watches whose version number is 65
     * or lower get a not-supported message and false.
     */
    public boolean DiverMaster_WriteWatchInfo() throws InterruptedException, IOException 
    {
        boolean success = false;
        ReadFlashSuccess=false;
        
        String watchVersion = null;
        
        if (initialize(true)) 
        {
            //
            //Get Watch Info
            //
            byte[] getVersionCommand = {REQUEST_SW_VERSION};

            writePacket(getVersionCommand);

            int waitNum =0;
            while(true){
                if(input.available() > 0)
                {
                    Thread.sleep(10);
                    break;
                }
                Thread.sleep(10);
                waitNum ++;
                if(waitNum > 10)
                    break;
            }
            if (input.available() > 0) {
                int   available = input.available();

                byte[] chunk = new byte[available];
                Arrays.fill(chunk, (byte) 0);
                byte[] data = new byte[available-9];
                input.read(chunk, 0, available);
                
                if(!isPacketValid(chunk)||(chunk[4]!=RESPONSE_SW_VERSION))
                {
                    return false;
                }
                else
                {
                    System.arraycopy(chunk, 5, data, 0, available-9);
                    pWatchCfg.ucEEPROM_KB = data[0];
                    pWatchCfg.wPrjNum = (short)(((data[1] & 0xFF) << 8) + (data[2] & 0xFF));
                    pWatchCfg.szLongVersion = Arrays.copyOfRange(data, 3, 18);
                    pWatchCfg.ucDepth_Imperial = data[19];
                    pWatchCfg.ucTemp_degF = data[20];
                    pWatchCfg.ucTime_12Hr = data[21];
                    pWatchCfg.ucFwUpdStatus = data[22];
                    TotalFlashSize = (pWatchCfg.ucEEPROM_KB*FLASH_SECTOR_SIZE) - FLASH_SECTOR_SIZE;
                    
                    String LongVersion = new String(pWatchCfg.szLongVersion, "UTF8");
                    // Characters 5 and 6 of the version text parsed as an integer; "66" passes,
                    // "65" is refused.
                    String VersionNumber =  LongVersion.substring(5, 7);
                    int VersionNum = Integer.parseInt(VersionNumber);

                    if (VersionNum <= 65)
                    {
                            JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_WRITE_WATCH_INFO_NOT_SUPPORT"),
                            Global.resourceBundle.getString("MESSAGE_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
                            
                            success = false; 
                            return(success);
                    }

                    int ucDiverSector = 0;
                    int maxSector = 1;
                    //transfer settings
                    transferProgressBar.setMinimum(0);
                    transferProgressBar.setMaximum(2);
                    transferProgressBar.setValue(0);
                    
                    char[] ComputerName = Global.ComputerNameText.getText().toCharArray();
                    char[] SerialNumber = Global.SerialNumberText.getText().toCharArray();
                    char[] WatchHistory = Global.WatchHistoryText.getText().toCharArray();

                    char[] writeBuffer = new char[FLASH_SECTOR_SIZE/2];
                    Arrays.fill(writeBuffer, (char)(0x0000));

                    // Each copy starts at its own slot; a longer text runs into the next slot and
                    // is overwritten there by the later copy, and more than 512 units in total
                    // makes arraycopy throw.
                    System.arraycopy(ComputerName, 0, writeBuffer, 0, ComputerName.length);
                    System.arraycopy(SerialNumber, 0, writeBuffer, 32, SerialNumber.length);
                    System.arraycopy(WatchHistory, 0, writeBuffer, 64, WatchHistory.length);
                    byte[] pDiverEEBuf = new byte[FLASH_SECTOR_SIZE]; 
                    Arrays.fill(pDiverEEBuf, (byte)0x00);
                    
                    //store as UTF-16LE
                    for(int i = 0; i < writeBuffer.length; i ++)
                    {   
                        // Low byte first (UTF-16LE); 'A' (0x0041) becomes 41 00.
                        pDiverEEBuf[i*2] = (byte)(writeBuffer[i] & 0x00FF);
                        pDiverEEBuf[i*2 + 1] = (byte)(writeBuffer[i] >> 8 & 0x00FF);
                    }
                    
                    transferProgressBar.setValue(1);

                    // That method sends its own version request and saves Watch.ini before writing
                    // the block.
                    success = DiverMaster_WriteWatchInformation(pDiverEEBuf);

                    if(success)
                    {
                        transferProgressBar.setValue(2);
                        JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_WRITE_WATCH_INFO_COMPLETE"),
                        Global.resourceBundle.getString("MESSAGE_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
                    }
                 
                }
            }
            else{                    
                return false;
            }
        }
        else
        {   
            return false;
        }
        
        return success;
    }
    
    /**
     * Reads the 1024-byte info block at 0xFC00 and fills the three global text fields. Each field
     * is decoded as UTF-16LE and cut at its first 00 00 code unit: name at bytes 0-63 (up to 32
     * units), serial at 64-127 (32 units), history at 128-1023 (448 units). Versions 65 and lower
     * are refused as in DiverMaster_WriteWatchInfo.
     */
    public boolean DiverMaster_ReadWatchInfo() throws InterruptedException, IOException
    {
        boolean success = false;
        ReadFlashSuccess=false;
        String watchVersion = null;
        
        if (initialize(true)) 
        {
            //
            //Get Watch Info
            //
            byte[] getVersionCommand = {REQUEST_SW_VERSION};

            writePacket(getVersionCommand);

            int waitNum =0;
            while(true){
                if(input.available() > 0)
                {
                    Thread.sleep(10);
                    break;
                }
                Thread.sleep(10);
                waitNum ++;
                if(waitNum > 10)
                    break;
            }
            if (input.available() > 0) {
                int   available = input.available();
                byte[] chunk = new byte[available];
                Arrays.fill(chunk, (byte) 0);
                byte[] data = new byte[available-9];
                input.read(chunk, 0, available);
                
                if(!isPacketValid(chunk)||(chunk[4]!=RESPONSE_SW_VERSION))
                    return false;
                else
                {
                    System.arraycopy(chunk, 5, data, 0, available-9);
                    pWatchCfg.ucEEPROM_KB = data[0];
                    pWatchCfg.wPrjNum = (short)(((data[1] & 0xFF) << 8) + (data[2] & 0xFF));
                    pWatchCfg.szLongVersion = Arrays.copyOfRange(data, 3, 18);
                    pWatchCfg.ucDepth_Imperial = data[19];
                    pWatchCfg.ucTemp_degF = data[20];
                    pWatchCfg.ucTime_12Hr = data[21];
                    pWatchCfg.ucFwUpdStatus = data[22];
                    TotalFlashSize = (pWatchCfg.ucEEPROM_KB*FLASH_SECTOR_SIZE) - FLASH_SECTOR_SIZE;
                    
                    String LongVersion = new String(pWatchCfg.szLongVersion, "UTF8");
                    String VersionNumber =  LongVersion.substring(5, 7);
                    int VersionNum = Integer.parseInt(VersionNumber);

                    if (VersionNum <= 65)
                    {
                            JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_WRITE_WATCH_INFO_NOT_SUPPORT"),
                            Global.resourceBundle.getString("MESSAGE_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
                            
                            success = false; 
                            return(success);
                    }
                    
                    int ucDiverSector = 0;
                    int maxSector = 1;
                    
                    //transfer settings
                    transferProgressBar.setMinimum(0);
                    transferProgressBar.setMaximum(2);
                    transferProgressBar.setValue(0);
                    
                    
                    byte[] pDiverEEBuf = new byte[FLASH_SECTOR_SIZE]; 
                    byte[] workoutSector = null;
                    
                    //Read stored watch info
                    workoutSector = readFlash(0xFC00, FLASH_SECTOR_SIZE);

                    //transfer progress
                    transferProgressBar.setValue(1);
                    byte[] m_computer_name = new byte[64];
                    System.arraycopy(workoutSector, 0, m_computer_name, 0, 64);
                    int len = 32;
                    // Finds the first NUL code unit; "AB" stored as 41 00 42 00 00 00 gives len 2,
                    // and a field with no NUL keeps the full length.
                    for(int i = 0; i < 32; i++)
                    {
                         if(m_computer_name[2*i] == 0 && m_computer_name[2*i + 1] == 0)
                         {
                            len = i;
                            break;
                         }
                    }
                    String ComputerName = new String(m_computer_name, "UTF-16LE");
                    String TrimComputerName = ComputerName.substring(0,len);
                    Global.ComputerNameText.setText(TrimComputerName);
                    
                    
                    byte[] m_serial_number = new byte[64];
                    System.arraycopy(workoutSector, 64, m_serial_number, 0, 64);
                    len = 32;
                    for(int i = 0; i < 32; i++)
                    {
                         if(m_serial_number[2*i] == 0 && m_serial_number[2*i + 1] == 0)
                         {
                            len = i;
                            break;
                         }
                    }
                    String SerialNumber = new String(m_serial_number, "UTF-16LE");
                    String TrimSerialNumber = SerialNumber.substring(0,len);
                    Global.SerialNumberText.setText(TrimSerialNumber);
                    
                    byte[] m_watch_history = new byte[896];
                    System.arraycopy(workoutSector, 128, m_watch_history, 0, 896);
                    len = 448;
                    for(int i = 0; i < 448; i++)
                    {
                         if(m_watch_history[2*i] == 0 && m_watch_history[2*i + 1] == 0)
                         {
                            len = i;
                            break;
                         }
                    }
                    String WatchHistory = new String(m_watch_history, "UTF-16LE");
                    String TrimWatchHistory = WatchHistory.substring(0,len);
                    Global.WatchHistoryText.setText(TrimWatchHistory);
   
                    transferProgressBar.setValue(2);
                                       
                    JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_READ_WATCH_INFO"),
                    Global.resourceBundle.getString("MESSAGE_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);

                    return true;

                }
            }
            else{                    
                return false;
            }
        }
        else
        {   
            return false;
        }
    }
    

    /**
     * Reads 32 little-endian 16-bit sector checksums from file offset 192 into
     * DiverFWInfo.wChksumArrList, where DiverMaster_getProgramUpdateCommand looks them up by
     * sector index. Bytes 34 12 give 0x1234. Only the first 64 bytes of the 160-byte buffer are
     * filled.
     */
    private boolean GetSectorChecksum(File firmwareFile) throws InterruptedException, IOException
    {
        boolean success = false;
        final int headerSizeNoUse = 256;
        final int NUM_OF_CHECKSUM = 32;
        
        InputStream is = new FileInputStream(firmwareFile);
        is.skip(192);
        byte[] FWCheckSumBuffer = new byte[NUM_OF_CHECKSUM * 5];
        // NUM_OF_CHECKSUM << 1 = 64 bytes, two per checksum.
        is.read(FWCheckSumBuffer, 0, NUM_OF_CHECKSUM<<1);
        
        is.close();
        
        DiverFWInfo.wChksumArrList = new int[NUM_OF_CHECKSUM];
        for(int i = 0; i < NUM_OF_CHECKSUM; i ++)
        {
            DiverFWInfo.wChksumArrList[i] = ((short)getBinary(FWCheckSumBuffer, i*2, 2) & 0xFFFF);
        }
        
        System.out.println("GetSectorChecksum() OK");
        success = true;
                
        return(success);
    }
    
    /**
     * Loads the firmware image without its 256-byte header into FWTempBuffer, reading in 32 KB
     * blocks and then the remainder. Example: a 151808-byte file gives 151552 bytes, read as 4
     * blocks of 32768 (131072) and a remainder of 20480.
     */
    private boolean CopyFWtoBuffer(File firmwareFile) throws InterruptedException, IOException
    {
        boolean success = false;
        final int headerSizeNoUse = 256;
        final int BLK_32KB = 0x8000;
                        
        FileInputStream is = new FileInputStream(firmwareFile);
        long iFwSize = firmwareFile.length();
        iFwSize = iFwSize - headerSizeNoUse;	//file length = FW bin size + 256
        
        int uiBlk = (int) (iFwSize / BLK_32KB);
        int uiRemainder = (int) (iFwSize % BLK_32KB);

        is.skip(256); 
        
        FWTempBuffer = new byte[(int)iFwSize];
        // the specification of read function does not guarantee the reading len is equal to input len.
        for(int i = 0; i < uiBlk; i ++) 
        {
            is.read(FWTempBuffer, i*BLK_32KB, BLK_32KB);	
        }

        if (uiRemainder != 0)
        {
            is.read(FWTempBuffer, uiBlk*BLK_32KB, uiRemainder);	//read Remainder
        }

        is.close();
       
        byte[] First_2Sector_PlainBuf = new byte[FLASH_SECTORS_SIZE*2];
        First_2Sector_PlainBuf = Arrays.copyOfRange(FWTempBuffer, 0, FLASH_SECTORS_SIZE*2);
        
        PlainCopyTwoSectorsWithChecksum(FWTempBuffer, 0, FLASH_SECTORS_SIZE*2);

        System.out.println("CopyFWtoBuffer() OK");
        return true;
    }
    
    /**
     * Writes the firmware sector ranges in aFwSector order. For each range it first copies every
     * sector's 4096 bytes from FWTempBuffer to 1-based staging slots with
     * DiverMaster_WriteOneSector. It then sends a program-update command per sector that names the
     * target sector, its staging slot and the sector's checksum index. Example: range 3-8 stages
     * sectors 3..8 in slots 1..6 (0x1000..0x6000), then programs targets 3..8. The retry counter
     * is shared by all sectors of a pass, not reset per sector.
     */
    private boolean DiverMaster_WriteEEPROM() throws InterruptedException, IOException
    {
        boolean success = false;
        int ucChksumIdx = 0;
        
        for(int i = 0;  i < aFwSector.size(); i ++)
        {
            int EEPROM_Sector_Num = 0;   
            int retry = 10, retry_num = 0;
            for(int FlashStartAdr = aFwSector.get(i).ucSecStart; FlashStartAdr <= aFwSector.get(i).ucSecEnd; FlashStartAdr++)
            {
                System.out.println("DiverMaster_WriteEEPROM() Update flash sector: Sector = " + FlashStartAdr);
                EEPROM_Sector_Num ++;
                byte[] OneSectorFirmwareBuffer = new byte[FLASH_SECTORS_SIZE];
                System.arraycopy(FWTempBuffer, FlashStartAdr*FLASH_SECTORS_SIZE, OneSectorFirmwareBuffer, 0, FLASH_SECTORS_SIZE);
                //EEPROM_Sector_Num means the consecutive sector num in EEPROM, starting from 1
                //FlashStartAdr means the general division of the flash, considering not only firmware region but also parameters region
                
                while(DiverMaster_WriteOneSector(EEPROM_Sector_Num, OneSectorFirmwareBuffer) == false)
                {
                    System.out.println("Write section " + FlashStartAdr + "Fail, retry " + retry_num);
                    retry_num ++;
                    if(retry_num > retry)
                         break;
                }
                
                // Advances the bar by one per sector but keeps it below the range's percentage,
                // which is set exactly after the range.
                if (transferProgressBar.getValue() + 1 < aFwSector.get(i).ucPercentageFinished)
                {
                    transferProgressBar.setValue(transferProgressBar.getValue() + 1);
                }
            }
            
            if(retry_num >= retry)
            {
                System.out.println("DiverMaster_WriteOneSector() fail with 10 retry. DiverMaster_WriteEEPROM() quit.");
                return false;
            }
        
            EEPROM_Sector_Num = 0;
            retry_num = 0;
            for(int FlashStartAdr = aFwSector.get(i).ucSecStart; FlashStartAdr <= aFwSector.get(i).ucSecEnd; FlashStartAdr++)
            {
                EEPROM_Sector_Num ++;
                while(true)
                {
                    // The sector index is passed as both target and checksum index, so
                    // wChksumArrList must have an entry for every sector number in the plan (0 to
                    // 31).
                    if(DiverMaster_ProgramUpdateCmd(FlashStartAdr, EEPROM_Sector_Num, FLASH_SECTORS_SIZE, FlashStartAdr))
                    {
                        ucChksumIdx ++;
                        break;
                    }
                    System.out.println("DiverMaster_ProgramUpdateCmd() retry " + retry_num + " fail");
                    retry_num ++;
                    if(retry_num > retry)
                        break;
                }

                if(retry_num >= retry)
                {
                    System.out.println("DiverMaster_ProgramUpdateCmd() fail with 10 retry. DiverMaster_WriteEEPROM() quit.");
                    return false;
                }

                if ((transferProgressBar.getValue() + 1) < aFwSector.get(i).ucPercentageFinished)
                {
                    transferProgressBar.setValue(transferProgressBar.getValue() + 1);
                }
            }
            
            transferProgressBar.setValue(aFwSector.get(i).ucPercentageFinished);
        }
        
        success = true;
        
        return(success);
    }
    
    /**
     * Sends one program-update command, sleeps 20 ms, then polls up to 11 times at 100 ms. It
     * returns true only for a lenient-valid frame with code 0x29 and status byte 0 at index 5.
     */
    private boolean DiverMaster_ProgramUpdateCmd(int TargetFlashSectorIndex, int EEPROM_FirmwareAddr, short SectorSize, int wChecksumIndex) throws InterruptedException, IOException
    {
        boolean success = false;
        
        writePacket(DiverMaster_getProgramUpdateCommand(TargetFlashSectorIndex, EEPROM_FirmwareAddr, SectorSize, wChecksumIndex));
        if(TargetFlashSectorIndex == 0) //Flash cache to write
            Thread.sleep(20);
        else
            Thread.sleep(20);
        int waitNum =0;
        while(true){
            if(input.available() > 0)
            {
                Thread.sleep(10);
                break;
            }
            Thread.sleep(100);
            waitNum ++;
            if(waitNum >10)
                break;
        }
        if(input.available() > 0)
        {
            int   available = input.available();

            byte[] chunk = new byte[available];
            Arrays.fill(chunk, (byte) 0);
            input.read(chunk, 0, available);
            if (!DiverMaster_isPacketValid(chunk))
            {
                System.out.println("Return invalid packet format");
                return false; 
            }   
            else
            {
                byte [] dataBlock = DiverMaster_getValidPacket(chunk);
                if (dataBlock[4] != RESPONSE_PROGRAM_UPDATE) //return 0x29
                {
                    System.out.println("Invalid return packet: " +Integer.toHexString(dataBlock[4]));
                    return false;
                }
                
                if (dataBlock[5] == 0x00)
                {
                    System.out.println("DiverMaster_ProgramUpdateCmd() OK");
                    success = true;
                    return(success);
                }
                else
                {
                    System.out.println("DiverMaster_ProgramUpdateCmd() fail, Return 0x29 with error");
                    success = false;
                    return(success);
                }
            }
        }
        else
        {
            System.out.println("DiverMaster_ProgramUpdateCmd() fail, get no response");
            return false;
        }
    }
    
    /**
     * Sends one prepared write packet and retries, up to 11 sends in all, until a lenient-valid
     * 0x17 reply arrives; each attempt waits up to about 110 ms. Returns true on the first
     * acknowledged send.
     */
    public boolean DiverMaster_Write128Bytes(byte[] payload) throws InterruptedException, IOException
    {
        boolean success = false;
        int retry = 10, retry_num = 0;
        
        do
        {
            writePacket(payload);
            int waitNum =0;
            while(true){
                if(input.available() > 0)
                {
                    Thread.sleep(10);
                    break;
                }
                Thread.sleep(10);
                waitNum ++;
                if(waitNum >10)
                    break;
            }
            if(input.available() > 0)
            {
                
                int   available = input.available();
                byte[] chunk = new byte[available];
                Arrays.fill(chunk, (byte) 0);
                input.read(chunk, 0, available);
                if (DiverMaster_isPacketValid(chunk))
                {
                    byte[] returnPacket = DiverMaster_getValidPacket(chunk);
                    if (returnPacket[4] == RESPONSE_WRITE_FLASH)
                    {
                        success = true;
                        return(success);
                    }
                    else
                    {
                        System.out.println("DiverMaster_Write128Bytes(): Return packet fail: Got " + Integer.toHexString(returnPacket[4]));
                    }
                }
            }

            retry_num ++;
        }while(retry_num <= retry);
        
        if(retry_num >= retry)
        {
            success = false;
        }
        else
        {
            success = true;
        }
        
        return(success);
    }
    
    /**
     * Writes 4096 bytes of data to staging slot EEPROM_sector_num as 32 acknowledged 128-byte
     * writes at slot * 0x1000 onward. For slot 2 that is 0x2000, 0x2080 up to 0x2F80. data must
     * hold at least 4096 bytes; the first write that fails all retries ends it with false.
     */
    public boolean DiverMaster_WriteOneSector(int EEPROM_sector_num, byte[] data) throws InterruptedException, IOException
    {
        boolean success = true;
        int dataIndex = 0;
        int NumOfPacket = 0;
        byte writeSize = (byte) BLOCK_SIZE; //128Bytes
        byte[] BlockData = new byte[BLOCK_SIZE];
        
        for (int addr = EEPROM_sector_num*FLASH_SECTORS_SIZE; addr < (EEPROM_sector_num+1)*FLASH_SECTORS_SIZE; addr += BLOCK_SIZE) {
            Arrays.fill(BlockData, (byte)0);
           
            System.arraycopy(data, dataIndex, BlockData, 0, BLOCK_SIZE);
            
            byte[] payload = new byte[200];
            payload = DiverMaster_getWriteFlashCommand(addr, writeSize, BlockData);
            NumOfPacket ++;
            if(DiverMaster_Write128Bytes(payload)==false)
            {
                success=false;
                return(success);
            }        
            
            dataIndex += BLOCK_SIZE;
        }
        
        System.out.println("This Sector writes " + NumOfPacket + "packets");       
        NumOfPacket = 0;
        
        return(success);
    }
    
    /**
     * Sends a version request and lets Get_And_Save_Watch_Info read the reply, which also rewrites
     * Watch.ini. It then writes the 1024-byte block to 0xFC00..0xFFFF as eight acknowledged
     * 128-byte writes. data must hold at least 1024 bytes.
     */
    public boolean DiverMaster_WriteWatchInformation(byte[] data) throws InterruptedException, IOException
    {
        boolean success = true;
        int dataIndex = 0;
        int NumOfPacket = 0;
        byte writeSize = (byte) BLOCK_SIZE;
        byte[] BlockData = new byte[BLOCK_SIZE];
        
        // Request version to watch
        byte[] getVersionCommand = {REQUEST_SW_VERSION};

        writePacket(getVersionCommand);

        int waitNum =0;
        while(true)
        {
            if(input.available() > 0)
            {
                Thread.sleep(10);
                break;
            }
            Thread.sleep(10);
            waitNum ++;
            if(waitNum >10)
                break;
        }
        // Save watch information
        if(Get_And_Save_Watch_Info() == false)
        {
            success=false;
            return(success);
        }
        //Write to flash
        for (int addr = 0xFC00; addr < 0x10000; addr += BLOCK_SIZE) {
            Arrays.fill(BlockData, (byte)0);
           
            System.arraycopy(data, dataIndex, BlockData, 0, BLOCK_SIZE);
            
            byte[] payload = new byte[200];
            payload = DiverMaster_getWriteFlashCommand(addr, writeSize, BlockData);
            NumOfPacket ++;
            if(DiverMaster_Write128Bytes(payload) == false)
            {
                success=false;
                return(success);
            }
            
            dataIndex += BLOCK_SIZE;

        }
        
        System.out.println("This Sector writes " + NumOfPacket + "packets");       
        success = true;
        
        return(success);
    }
    
    /**
     * Plans the firmware write. With update status 0, six ranges are added: sectors 3-8, 9-14,
     * 15-20, 21-26, 27-31 and finally 0-2, with progress targets 19, 38, 58, 77, 92 and 96. These
     * ranges cover sectors 0 to 31, one per entry in the 32-entry checksum list. Any other status
     * adds only sectors 0-2.
     */
    private void PreDefineUpdateSectorsPosition()
    {
        if(pWatchCfg.ucFwUpdStatus == 0)
        {
            byte[] SecStart = {0x03, 0x09, 0x0F, 0x15, 0x1B, 0x00};
            byte[] SecEnd = {0x08, 0x0E, 0x14, 0x1A, 0x1F, 0x02};
            byte[] PercentageFinish = {0x13, 0x26, 0x3A, 0x4D, 0x5C, 0x60};

            for(int i = 0; i < SecStart.length; i ++)
            {
                tagFwUpdSectorPair sSectorPair = new tagFwUpdSectorPair();
                sSectorPair.ucSecStart = SecStart[i];
                sSectorPair.ucSecEnd = SecEnd[i];
                sSectorPair.ucPercentageFinished = PercentageFinish[i];
                aFwSector.add(sSectorPair);
            }
        }
        else
        {
            tagFwUpdSectorPair sSectorPair = new tagFwUpdSectorPair();
            sSectorPair.ucSecStart = 0x00;
            sSectorPair.ucSecEnd = 0x02;
            aFwSector.add(sSectorPair);
        }
        
        System.out.println("PreDefineUpdateSectorsPosition() OK");
    }
    
    /**
     * Silent update check: initialize(false) shows no port error. A version reply is read and
     * saved to Watch.ini, GetFTPInfo(true) looks for a newer image, and
     * DiverMaster_WriteWatchFirmware runs only when a file was returned.
     */
    private boolean DiverMaster_AutoCheckFWUpdate() throws InterruptedException, IOException
    {
        boolean success = false;
        
        //
        //Initail Watch
        //
        if (initialize(false)) 
        {
            //
            //Get Watch Info
            //
            byte[] getVersionCommand = {REQUEST_SW_VERSION};

            writePacket(getVersionCommand);

            int waitNum =0;
            while(true)
            {
                if(input.available() > 0)
                {
                    Thread.sleep(10);
                    break;
                }
                Thread.sleep(10);
                waitNum ++;
                if(waitNum >10)
                    break;
            }
            
            if(Get_And_Save_Watch_Info())
            {
                //
                //Check FTP
                //
                File newFirmwareFile = GetFTPInfo(true);

                if (newFirmwareFile == null)
                {
                    success=false;
                    return(success);
                }
                success = DiverMaster_WriteWatchFirmware(newFirmwareFile);
            }
        }
        else
        {   
            return(success);
        }

        return(success);
    } 
    
    /**
     * Writes a firmware file after the user confirms. The steps are: checksum check, per-sector
     * checksums, image buffer, sector plan, settings backup with 0x40, start command 0x18 (up to
     * 11 tries), sector writes, a 12 s wait for the watch, then date/time and settings restore.
     * Watch.ini is deleted and a completion message shown. Failure to restore the date or settings
     * is only logged, and the method still returns true.
     */
    private boolean DiverMaster_WriteWatchFirmware(File newFirmwareFile) throws InterruptedException, IOException
    {
        boolean success = false;
        dataTransferDialog.setVisible(true);
        transferProgressBar.setValue(4);
        int response = JOptionPane.showConfirmDialog(
                                    dataTransferDialog, 
                                    Global.resourceBundle.getString("MESSAGE_CONNECT_USB"), 
                                    Global.resourceBundle.getString("MENU_ITEM_SETTING_WATCH_FIRMWARE_UPDATE"), 
                                    JOptionPane.YES_NO_OPTION, 
                                    JOptionPane.INFORMATION_MESSAGE);
        
        if (response != JOptionPane.YES_OPTION)
        {
            success=false;
            return(success);
        }
        
        if(GetCheckSum(newFirmwareFile) == false)
        {
            success=false;
            return(success);
        }
        
        GetSectorChecksum(newFirmwareFile);
        
        CopyFWtoBuffer(newFirmwareFile);
        
        // Adds to aFwSector, so this method relies on the list being empty when a worker reaches
        // it.
        PreDefineUpdateSectorsPosition();
        
        // The backup result only decides whether progress moves to 5; the update continues either
        // way.
        success = GetWatchSetting0x40();
        
        if(success)
        {
            transferProgressBar.setValue(5);
        }
     
        int retry = 10, retry_num = 0; 
        do
        {
            if(DiverMaster_FirmwareUpdateDiverCommand())
            {
                transferProgressBar.setValue(6);
                break;
            }
            retry_num ++;
        }while(retry_num <= retry);
        
        if(retry_num >= retry)
        {
            success = false;
            return(success);
        }
        if(DiverMaster_WriteEEPROM()==false)
        {
            success=false;
            return(success);
        }

        success = true;
        
        //Firmware update complete
        transferProgressBar.setValue(98);
        // The update is followed by a status of 0% memory use in the status bar.
        Global.statusLbs[4].setText(Global.resourceBundle.getString("INFO_BAR_WATCH_MEMORY_USAGE") + "0%"); 
        //wait watch processing
        Thread.sleep(12000);

        //Set time to watch
        if(DiverMaster_SetDateTime() == false)
        {
            System.out.println("DiverMaster_SetDateTime() Fail");
        }
        //Set Diver Setting to watch
        if(DiverMaster_SetWatchSetting0x42() == false) 
        {
            System.out.println("DiverMaster_SetWatchSetting0x42() Fail"); 
        }
             
        transferProgressBar.setValue(100);
        //delete watch.ini
        File WatchINI = new File(strWatchCfgFile);
        if(WatchINI.exists())
            WatchINI.delete();
        
        JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_PROCESS_COMPLETED"),
                Global.resourceBundle.getString("MENU_ITEM_SETTING_WATCH_FIRMWARE_UPDATE"), JOptionPane.PLAIN_MESSAGE);
        
        success = true;
        return(success);
    }  
    
    /**
     * Firmware update from a local file named in the debug ini file rather than from FTP. The file
     * is looked up in the workout path on Windows and in GPS_MASTER_PATH elsewhere; a missing file
     * shows a download error and returns false.
     */
    private boolean DiverMaster_DebugINIupdateFirmware() throws InterruptedException, IOException
    {
        boolean success = false;
        
        //
        //Initail Watch
        //
        if (initialize(true)) 
        {
            dataTransferDialog.setVisible(true);
            transferText.setText(Global.resourceBundle.getString("DIALOG_WRITING_DATA"));
            transferProgressBar.setMinimum(0);
            transferProgressBar.setMaximum(100);
            transferProgressBar.setValue(0);

            //
            //Get Watch Info
            //
            byte[] getVersionCommand = {REQUEST_SW_VERSION};

            writePacket(getVersionCommand);

            int waitNum =0;
            while(true){
                if(input.available() > 0)
                {
                    Thread.sleep(10);
                    break;
                }
                Thread.sleep(10);
                waitNum ++;
                if(waitNum > 10)
                    break;
            }
            
            if(Get_And_Save_Watch_Info() == false)
            {
                success = false;
                return success;
            }
            
            transferProgressBar.setValue(2);
            //
            //Open EEPROM binary
            //

            File newFirmwareFile;
                        
            //Read Path from debug.ini:
            DiverMasterMenuBar MenuBar = new DiverMasterMenuBar();
            MenuBar.ReadDebugIniFile();

            String newFirmwareFileName;
            
            if(System.getProperty("os.name").startsWith("Window"))
            {
                newFirmwareFileName = Global.settings.getWorkoutPath() + File.separatorChar + MenuBar.WatchInfo.getFirmwareFileName();
            }
            else
            {
                newFirmwareFileName = Constants.GPS_MASTER_PATH + MenuBar.WatchInfo.getFirmwareFileName();
            }
            
            newFirmwareFile = new File(newFirmwareFileName);
            if (!newFirmwareFile.exists())
            {
                JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("DIALOG_MESSAGE_DOWNLOAD_FIRMWARE_ERROR"),
                Global.resourceBundle.getString("DIALOG_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
                success = false;
                return(success);
            }
            
            success = DiverMaster_WriteWatchFirmware(newFirmwareFile);
        }
        else
        {   
            return(success);
        }

        return(success);
    }
    
    /**
     * Interactive firmware update: shows the dialog, reads and saves the version reply, asks
     * GetFTPInfo(false) for a newer image and writes it with DiverMaster_WriteWatchFirmware. No
     * file means false.
     */
    private boolean DiverMaster_updateFirmware() throws InterruptedException, IOException
    {
        boolean success = false;
        
        //
        //Initail Watch
        //
        if (initialize(true)) 
        {
            dataTransferDialog.setVisible(true);
            transferText.setText(Global.resourceBundle.getString("DIALOG_WRITING_DATA"));
            transferProgressBar.setMinimum(0);
            transferProgressBar.setMaximum(100);
            transferProgressBar.setValue(0);

            //
            //Get Watch Info
            //
            byte[] getVersionCommand = {REQUEST_SW_VERSION};

            writePacket(getVersionCommand);

            int waitNum =0;
            while(true){
                if(input.available() > 0)
                {
                    Thread.sleep(10);
                    break;
                }
                Thread.sleep(10);
                waitNum ++;
                if(waitNum > 10)
                    break;
            }
            
            if(Get_And_Save_Watch_Info() == false)
            {
                success = false;
                return success;
            }
            
            transferProgressBar.setValue(2);
            
            //
            //Check FTP
            //
            File newFirmwareFile = GetFTPInfo(false);
            if (newFirmwareFile == null)
            {
                success=false;
                return(success);
            }
            success = DiverMaster_WriteWatchFirmware(newFirmwareFile);
            
        }
        else
        {   
            return(success);
        }

        return(success);
    }
    
    /**
     * Flashes firmware in one fixed sequence. It reads the 16-byte version at 0x60, fetches the
     * image by FTP, checks its checksum and clears workouts. Boot sectors, a checksum sector, five
     * more sectors, a signature sector and the main image are written, sector 0 is restored with a
     * new checksum, and the watch is queried for completion.
     */
    private boolean updateFirmware() throws InterruptedException, IOException {   
        boolean success = false;

        if (initialize(true)) {

            //
            //Check firmware update
            //
            byte[] data = new byte[0x10];
            byte[] sector0 = new byte[0x60];
            //transfer progress
            transferProgressBar.setMinimum(0);
            transferProgressBar.setMaximum(0x25000);
            //get version
            byte readSize = 0x10;
            int flashAddress = 0x60;
			
            writePacket(getReadFlashCommand(flashAddress, readSize));	

            if (input.available() <= 0) {
                return false;
            }

            int   available = input.available();

            byte[] chunk = new byte[available];
            Arrays.fill(chunk, (byte) 0);
            input.read(chunk, 0, available);

            if (!isPacketValid(chunk) || chunk[4] != RESPONSE_READ_FLASH) {
                return false;
            }
            // The 16 bytes at 0x60 hold the version text whose characters 5-6 become the minor
            // version and whose substrings build the index file name.
            System.arraycopy(chunk, 5, data, 0, available - 9);

            String versionString = new String(data);
            int minorVersion = Integer.valueOf(versionString.substring(5, 7));
            
            // Test mode reports minor version 0 to the FTP handler.
            if(Constants.TEST_MODE == true)
            {   
                minorVersion = 0;   
            }
            
            String ftpIndexFile;
            if(versionString.startsWith("1.30"))
            {
                ftpIndexFile = Constants.FTP_LATITUDE_FIRMWARE_DIR 
                        + versionString.substring(8, 13) + File.separatorChar + "10044" + versionString.substring(7, 16) + ".txt";
            }
            else
            {
                //check firmware update from Major.Minor file
                ftpIndexFile = Constants.FTP_LATITUDE_FIRMWARE_DIR 
                        + versionString.substring(8, 13) + File.separatorChar + "09059" + versionString.substring(7, 16) + ".txt";
            }

            FtpFirmwareHandler firmwareHandler = new FtpFirmwareHandler(dataTransferDialog);
            transferText.setText(Global.resourceBundle.getString("DIALOG_FTP_DOWNLOAD"));

            if(firmwareHandler.connectFTP(ftpIndexFile, versionString,  minorVersion, false) == false)
            {
                System.out.println("FTP Update Canceled!");
                return true;
            }

            File firmwareFile = firmwareHandler.getFirmwareFile();
            if (firmwareFile == null) {
                return true;
            }

            RandomAccessFile raf = new RandomAccessFile(firmwareFile.getAbsolutePath(), "r");
            transferText.setText(Global.resourceBundle.getString("DIALOG_WRITING_DATA"));

            //get file checksum
            raf.seek(FW_CHECKSUM_POSITION_START);
            int readCheckSum = Integer.reverseBytes(raf.readInt());

            // compute checksum
            FileInputStream in = new FileInputStream(firmwareFile.getAbsolutePath());
            int calculatedCheckSum = FW_STARTING_CHECKSUM;
            int dwMSB = 0;
            int c = 0;
            int i = 0;

            while ((c = in.read()) != -1) {
                if ((i < FW_CHECKSUM_POSITION_START) | (i > FW_CHECKSUM_POSITION_END)) {
                    dwMSB = (calculatedCheckSum & 0xFF000000) >> 24 & 0xFF;
                    calculatedCheckSum = calculatedCheckSum << 8;
                    calculatedCheckSum += dwMSB;
                    calculatedCheckSum ^= c;
                }
                i++;
            }

            // A checksum mismatch is rejected unless the file is exactly 151808 bytes long.
            if (readCheckSum != calculatedCheckSum && firmwareFile.length() != 151808){
                System.out.println("File CheckSum Error!");
                return false;
            }

            //erase all sessions
            if (deleteWorkouts(true) == false) {
                return false;
            }

            //
            //Update Flash
            //
            InputStream is = new FileInputStream(firmwareFile);
            int checkSum = 0;
            // Skips the 256-byte file header; the two sectors after it go to flash sectors 0x22
            // and 0x23.
            is.skip(256);

            //for reading and writing data
            byte[] fw2Data = new byte[FLASH_SECTORS_SIZE];

            //two sectors for boot block
            for (int fwSector = 0; fwSector < 2; fwSector++) {
                is.read(fw2Data, 0, FLASH_SECTORS_SIZE);

                for(byte fwByte : fw2Data) {
                    checkSum += (0x000000FF & ((int) fwByte));
                    // 16-bit running sum of the boot bytes; it is written to sector 0x24 low byte
                    // first.
                    checkSum = checkSum & 0x0000FFFF;
                }

                //transfer progress
                transferProgressBar.setValue(fwSector*FLASH_SECTORS_SIZE);

                if (writeSector((0x22+fwSector)*FLASH_SECTORS_SIZE, fw2Data) == false) {
                    is.close();
                    return false;
                }
            }

            //
            //Update checkSum to flash
            //
            //pad checksum
            fw2Data = new byte[FLASH_SECTORS_SIZE];
            fw2Data[0] = (byte) (checkSum&0x000000FF);
            fw2Data[1] = (byte) ((checkSum&0x0000FF00)>>8);

            // The rest of the checksum sector is filled with 0xFF after the two checksum bytes.
            for (int j = 2; j < FLASH_SECTORS_SIZE; j++) {
                fw2Data[j] = (byte) 0xFF;
            }

            //write checksum and sentinel
            if (writeSector(0x24*FLASH_SECTORS_SIZE, fw2Data) == false) {
                return false;
            }

            is.close();
            is = new FileInputStream(firmwareFile);
            // 0x20100 is file offset 0x20000 past the 256-byte header; five sectors from there go
            // to sectors 0xF4 to 0xF8.
            is.skip(0x20100);

            for (int langSector = 0; langSector < 5; langSector++) {
                is.read(fw2Data, 0, FLASH_SECTORS_SIZE);

                //transfer progress
                transferProgressBar.setValue((2+langSector)*FLASH_SECTORS_SIZE);

                if (writeSector((0xF4+langSector)*FLASH_SECTORS_SIZE, fw2Data) == false) {
                    return false;
                }
            }

            is.close();
			
            //store setting to tmp
            readSize = 0x60;
	
            writePacket(getReadFlashCommand(0, readSize));	

            if (input.available() <= 0) 
            {
                return false;
            }
            available = input.available();

            chunk = new byte[available];
            Arrays.fill(chunk, (byte) 0);
            input.read(chunk, 0, available);

            if (!isPacketValid(chunk) || chunk[4] != RESPONSE_READ_FLASH) 
            {
                return false;
            }
            System.arraycopy(chunk, 5, sector0, 0, available - 9);

            //read the last sector before writing the code signature
            readSize = 0x40;
            data = new byte[FLASH_SECTORS_SIZE];
            int address = 0xFF000;

            // Reads all 4096 bytes of sector 0xFF000 in 0x40-byte requests, so only the signature
            // bytes change when it is written back.
            for (int addr = address; addr < address + FLASH_SECTORS_SIZE; addr += readSize) 
            {
                writePacket(getReadFlashCommand(addr, readSize));
                if (input.available() <= 0) {
                    return false;
                }
                available = input.available();
                chunk = new byte[available];
                input.read(chunk, 0, available);
                if (!isPacketValid(chunk) || chunk[4] != RESPONSE_READ_FLASH) {
                    return false;
                }
                System.arraycopy(chunk, 5, data, addr - address, available - 9);
            }

            // code signature
            data[0] |= (byte)0x80;
            
            if ((sector0[2]&0x01) == 0x01) {
                data[0] |= (byte)0x01;
            } else {
                data[0] &= (byte)0xFE;
            }
            if ((sector0[12]&0x01) == 0x01) {
                data[0] |= (byte)0x02;
            } else {
                data[0] &= (byte)0xFD;
            }
            data[1] = sector0[93]; //language
            data[2] = sector0[3]; //Fw Ver 
            data[3] = sector0[13]; //Temp_degC
            System.arraycopy(sector0, 76, data, 4, 8); 
            data[12] = sector0[72]; //Time_24hr

            //write data               
            if (writeSector(0xFF000, data) == false) 
            {
                return false;
            }

            writePacket(getProgramUpdateCommand());
            if (input.available() > 0) 
            {
                available = input.available();
                chunk = new byte[available];
                Arrays.fill(chunk, (byte) 0);
                input.read(chunk, 0, available);
                // Only a valid reply with a different code aborts; the unprotect runs only when
                // some reply arrived.
                if (isPacketValid(chunk) && chunk[4] != RESPONSE_PROGRAM_UPDATE) {
                    return false;
                }
                //unprotect
                if(unprotectFlash() == false)
                    return false;
            }
            
			checkSum = 0;
			writePacket(getEraseFlashCommand(0x1000));
			if (input.available() <= 0) 
			{
				return false;
			}
			available = input.available();
			chunk = new byte[available];
			input.read(chunk, 0, available);
			if (!isPacketValid(chunk) || chunk[4] != RESPONSE_ERASE_FLASH) 
			{
				return false;
			}

			//
			//Write Firmware image
			//
			is = new FileInputStream(firmwareFile);
			// File offset 0x2100 is flash address 0x2000 plus the 256-byte header, so file and
			// flash addresses stay aligned for every sector.
			is.skip(0x2100);

			// 30 sectors from 0x2000 to 0x1F000 inclusive; progress shows 0x5000 + address, at
			// most 0x24000, below the 0x25000 maximum.
			for (int fwAddr = 0x2000; fwAddr <= 0x1F000; fwAddr += FLASH_SECTORS_SIZE) {
				fw2Data = new byte[FLASH_SECTORS_SIZE];
				is.read(fw2Data, 0, FLASH_SECTORS_SIZE);

				for(byte fwByte : fw2Data) {
					checkSum += (0x000000FF & ((int) fwByte));
					checkSum = checkSum & 0x0000FFFF;
				}

				//transfer progress
				transferProgressBar.setValue(0x5000 + fwAddr);

				// Written with erase false, so no erase command precedes these sectors.
				if (writeSector(fwAddr, fw2Data, false) == false) {
					is.close();
					return false;
				}
			}

			//put checksum
			is.close();

			// The two-byte sum of the image goes to 0x20000, right after the last image sector.
			fw2Data = new byte[2];
			fw2Data[0] = (byte) (checkSum&0x000000FF);
			fw2Data[1] = (byte) ((checkSum&0x0000FF00)>>8);

			transferText.setText(Global.resourceBundle.getString("DIALOG_MESSAGE_FIRMWARE_UPDATING"));
			serialPort.notifyOnDataAvailable(false);
			
			// The port's data-available notification is turned off before this write and the
			// polling loop.
			writePacket(getWriteFlashCommand(0x20000, (byte) 0x2, fw2Data), false);

			//Verify Firmware Checksum
			data = new byte[FLASH_SECTORS_SIZE];
			readSize = 0x40;
			flashAddress = 0x00;
			boolean polling = true;

			serialPort.notifyOnDataAvailable(false);

			// Sends a read of address 0 once a second and stops only when a valid 0x13 reply
			// arrives.
			while (polling)
			{
				writePacket(getReadFlashCommand(0, readSize), false);

				if (input.available() > 4) {
					available = input.available();

					chunk = new byte[available];
					input.read(chunk, 0, available);

					if (isPacketValid(chunk) && chunk[4] == RESPONSE_READ_FLASH) {
						System.arraycopy(chunk, 5, data, 0, available - 9);
						polling = false;
					} 
				}

				Thread.sleep(1000);
			}

			serialPort.notifyOnDataAvailable(true);

			// Drains bytes left over from the polling so the next reads start on a frame boundary.
			if (input.available() > 0) {
				available = input.available();

				chunk = new byte[available];
				input.read(chunk, 0, available);
			}

			for (int addr = flashAddress; addr < flashAddress + FLASH_SECTORS_SIZE;) 
			{
					writePacket(getReadFlashCommand(addr, readSize));	

					if (input.available() > 0) 
					{
						available = input.available();

						chunk = new byte[available];
						input.read(chunk, 0, available);

						if (isPacketValid(chunk) && chunk[4] == RESPONSE_READ_FLASH) 
						{
							// Copied at offset addr because flashAddress is 0, filling data with
							// the whole of sector 0.
							System.arraycopy(chunk, 5, data, addr, available - 9);
						} 
						else 
						{
							return false;
						}
					} 
					else 
					{
						return false;
					}

					addr += readSize;
			}

			System.arraycopy(sector0, 0, data, 0, 0x60);
			//update checksum
			byte ucCheckSum = 0;

			// 8-bit sum of bytes 2 to 0xDF; byte 0 holds the sum and byte 1 its complement to
			// 0xFF, so a sum of 0x30 stores 30 CF.
			for (int k = 2; k < 0xE0; k++) {
				ucCheckSum = (byte) ((ucCheckSum + data[k]) & 0xFF);
			}

			data[0] = ucCheckSum;
			data[1] = (byte) (0xFF - ucCheckSum);

			//Unprotect flash
			if (unprotectFlash() == false) {
				return false;
			}

			//Update Flash Cache
			if (writeSector(0, data) == false) {
				return false;
			}

			//Verify query firmware update
			writePacket(getQueryWatchCommand());

			if (input.available() > 0) {
				available = input.available();

				chunk = new byte[available];
				input.read(chunk, 0, available);

				// Completion is accepted for a valid query reply that is 11 bytes or shorter, or
				// whose byte 13 has bit 0x10 clear.
				if (isPacketValid(chunk) && chunk[4] == RESPONSE_QUERY_WATCH
						&& (available <= 11 || (chunk[13] & 0x10) == 0x00)) {
					JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_PROCESS_COMPLETED"),
							Global.resourceBundle.getString("DIALOG_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
					writePacket(getReadFlashCommand(0, (byte) 0x60));

					if (input.available() > 0)
					{
						available = input.available();
						chunk = new byte[available];
						data = new byte[available - 9];
						input.read(chunk, 0, available);

						if (!isPacketValid(chunk) || chunk[4] != RESPONSE_READ_FLASH) {
							return false;
						}

						System.arraycopy(chunk, 5, data, 0, available - 9);
					}

					dataTransferDialog.setVisible(false);
                    this.cancel(true);
					return true;
				}
			}

			// Reached only when the query did not confirm completion; the time is set and the
			// result is only logged.
			writePacket(getWatchDateTimeCommand(), false);
			Thread.sleep(1000);
			if (input.available() > 0)
			{
				available = input.available();
				chunk = new byte[available];
				input.read(chunk, 0, available);

				if (isPacketValid(chunk) && chunk[4] == RESPONSE_WATCH_SET_DATETIME && chunk[5] == 0x00)
				{
					System.out.println("Set Time OK!");

				}
				else
				{
					System.out.println("Set Time Failed!");
				}
			}
			
			JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_PROCESS_COMPLETED"),
					Global.resourceBundle.getString("DIALOG_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
    
            success = true;
            return success;
        }

        return success;
    }
    

    /**
     * Fetches the software index for this operating system by FTP and, if a newer installer was
     * downloaded, asks whether to install. Yes opens the download folder and the installer and
     * then ends the whole application; No opens only the folder. Always returns true.
     */
    private boolean updateSoftware() throws IOException {
        FtpSoftwareHandler softwareHandler = new FtpSoftwareHandler(dataTransferDialog);
        transferText.setText(Global.resourceBundle.getString("DIALOG_FTP_DOWNLOAD"));

        if (softwareHandler.connectFTP(Constants.FTP_LATITUDE_SOFTWARE_NB_DIR + (System.getProperty("os.name").startsWith("Window") ? "WINSoftwareInfo.txt" : "SoftwareInfo.txt"), transferProgressBar) != false) {
            File softwareFile = softwareHandler.getSoftwareFile();

            if (softwareFile == null) {
                return true;
            }            
            
            if (Desktop.isDesktopSupported()) {
                int response = JOptionPane.showConfirmDialog(dataTransferDialog, 
                        String.format(Global.resourceBundle.getString("DIALOG_MESSAGE_INSTALL_SOFTWARE"), softwareHandler.getSoftwareVersion()), null, 
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                if (response == JOptionPane.YES_OPTION) {
					Desktop.getDesktop().open(new File(Constants.GPS_MASTER_SOFTWARE_DOWNLOAD_PATH));
                    Desktop.getDesktop().open(new File(softwareFile.getAbsolutePath()));
                    System.exit(0);
                }
                else
                {
                    Desktop.getDesktop().open(new File(Constants.GPS_MASTER_SOFTWARE_DOWNLOAD_PATH));
                }
            }
        }
        
        return true;
    }
    
    /**
     * Background software check: same as DiverMaster_updateSoftware but with the auto-check flag
     * set, so the handler is told the check was not user-initiated.
     */
    private boolean DiverMaster_AutoCheckSoftwareUpdate() throws IOException {
        DiverMasterFtpSoftwareHandler softwareHandler = new DiverMasterFtpSoftwareHandler(dataTransferDialog);
        transferText.setText(Global.resourceBundle.getString("DIALOG_FTP_DOWNLOAD"));

        if (softwareHandler.connectFTP(Constants.FTP_LATITUDE_SOFTWARE_OMER_DIR + "SoftwareInfo.txt", dataTransferDialog, transferProgressBar, true) != false)
        {
            File softwareFile = softwareHandler.getSoftwareFile();

            if (softwareFile == null) {
                return true;
            }            
            
            if (Desktop.isDesktopSupported()) {
                int response = JOptionPane.showConfirmDialog(dataTransferDialog, 
                        String.format(Global.resourceBundle.getString("DIALOG_MESSAGE_INSTALL_SOFTWARE"), softwareHandler.getSoftwareVersion()), null, 
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                if (response == JOptionPane.YES_OPTION) {
					Desktop.getDesktop().open(new File(Constants.DIVERMASTER_SOFTWARE_DOWNLOAD_PATH));
                    Desktop.getDesktop().open(new File(softwareFile.getAbsolutePath()));
                    // Ends the application right after the installer is opened, so nothing after
                    // this line runs on Yes.
                    System.exit(0);
                }
            }
        }
        
        return true;
    }
    
    /**
     * Fetches the software index by FTP and, on a newer installer and a Yes answer, opens the
     * download folder and the installer and ends the application. No does nothing further; the
     * method always returns true.
     */
    private boolean DiverMaster_updateSoftware() throws IOException {
        DiverMasterFtpSoftwareHandler softwareHandler = new DiverMasterFtpSoftwareHandler(dataTransferDialog);
        transferText.setText(Global.resourceBundle.getString("DIALOG_FTP_DOWNLOAD"));

        if (softwareHandler.connectFTP(Constants.FTP_LATITUDE_SOFTWARE_OMER_DIR + "SoftwareInfo.txt", dataTransferDialog, transferProgressBar, false) != false) {
            File softwareFile = softwareHandler.getSoftwareFile();

            if (softwareFile == null) {
                return true;
            }            
            
            if (Desktop.isDesktopSupported()) {
                int response = JOptionPane.showConfirmDialog(dataTransferDialog, 
                        String.format(Global.resourceBundle.getString("DIALOG_MESSAGE_INSTALL_SOFTWARE"), softwareHandler.getSoftwareVersion()), null, 
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                if (response == JOptionPane.YES_OPTION) {
					Desktop.getDesktop().open(new File(Constants.DIVERMASTER_SOFTWARE_DOWNLOAD_PATH));
                    Desktop.getDesktop().open(new File(softwareFile.getAbsolutePath()));
                    System.exit(0);
                }
            }
        }
        
        return true;
    }

    /**
     * Maps connectionType to one operation and returns its Boolean result. SESSIONS and
     * SESSIONS_AND_ERASE share startTransfer, which reads the type to decide on erasing. For
     * AUTO_CHECK_FIRMWARE_AND_SOFTWARE both checks run and only the software check's result is
     * returned. Path reads and writes show their completion message here; the other operations
     * show their own.
     */
    @Override
    protected Object doInBackground() throws Exception {
        boolean success = false;
        if (connectionType == TransferType.SESSIONS) {
            success = startTransfer();
        } 
        else if (connectionType == TransferType.SESSIONS_AND_ERASE) {
            success = startTransfer();
        } 
        else if (connectionType == TransferType.READ_SETTINGS) {
            success = readWatchSettings();
        } 
        else if (connectionType == TransferType.WRITE_SETTINGS) {
            success = writeWatchSettings();
        } 
        else if (connectionType == TransferType.SYNC_WITH_PC_TIME) {
            success = SyncPCTimeWithWatch();
        } 
        else if (connectionType == TransferType.UPDATE_AGPS) {
            success = updateAgps();
        } 
        else if (connectionType == TransferType.UPDATE_FIRMWARE) {
            success = DiverMaster_updateFirmware();
        } 
        else if (connectionType == TransferType.UPDATE_SOFTWARE) {
            success = DiverMaster_updateSoftware();
        } 
        else if (connectionType == TransferType.READ_PATHS) {
            success = readWatchPaths();

            if (success) {
                JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_TRANSFER_COMPLETED"), Global.resourceBundle.getString("DIALOG_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
            }
        } 
        else if (connectionType == TransferType.WRITE_PATHS) {
            success = writeWatchPaths();

            if (success) {
                JOptionPane.showMessageDialog(dataTransferDialog, Global.resourceBundle.getString("MESSAGE_TRANSFER_COMPLETED"), Global.resourceBundle.getString("DIALOG_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
            }
        }
        else if (connectionType == TransferType.AUTO_CHECK_FIRMWARE) {
            success = DiverMaster_AutoCheckFWUpdate();
        }
        else if (connectionType == TransferType.AUTO_CHECK_SOFTWARE) {
            success = DiverMaster_AutoCheckSoftwareUpdate();
        }
        else if (connectionType == TransferType.AUTO_CHECK_FIRMWARE_AND_SOFTWARE) {
            success = DiverMaster_AutoCheckFWUpdate();
            success = DiverMaster_AutoCheckSoftwareUpdate();
        }
        else if (connectionType == TransferType.READ_INFO) {
            success = DiverMaster_ReadWatchInfo();
        }
        else if (connectionType == TransferType.WRITE_INFO) {
            success = DiverMaster_WriteWatchInfo();
        }
        else if (connectionType == TransferType.DEBUGINI_FIRMWARE_UPDATE) {
            success = DiverMaster_DebugINIupdateFirmware();
        }
        return success;
    }

    /**
     * Both branches close the port and hide the dialog. It runs on the event thread when the
     * worker finishes or is cancelled, and also directly from initialize on failure.
     */
    @Override
    protected void done() {
        System.out.println("WatchConnectionSwingWorker Done is called.");
        if (isCancelled()) {
            close();
            dataTransferDialog.setVisible(false);
        } else {
            close();
            dataTransferDialog.setVisible(false);        
        }
    }
    
    /**
     * Reads a slot's 32-byte name at 0x600 + 32 * slot (slot 3 is at 0x660) with a single request
     * and no polling loop. It returns all 32 bytes as a String, padding included, or null on a
     * missing or invalid reply.
     */
    private String getPathName(int i) throws IOException {
        writePacket(getReadFlashCommand(0x600+i*32, (byte) 32));

        byte[] name = new byte[32];
        if (input.available() > 0) {
                int   available = input.available();
                byte[] chunk = new byte[available];
                input.read(chunk, 0, available);

                if (isPacketValid(chunk) && chunk[4] == RESPONSE_READ_FLASH) {
                    System.arraycopy(chunk, 5, name, 0, available-9);
                } 
                else {
                    return null;
                }
        } 
        else {
                return null;
        }
        
        return new String(name);
    }
    
    /**
     * Reads waypointSize 24-byte records from the slot's flash start address (base, base + 0x18,
     * base + 0x30 for three points), turns each into a PthPoint, and writes them as a .pth file
     * through PathCreator. A failed read returns false.
     */
    private boolean retrievePaths(String filename, int pathNumber, byte waypointSize) throws IOException, InterruptedException {
        int baseAddress = Constants.FLASH_ADDRESS_WAYPOINT_START[pathNumber];
        int addr = baseAddress;
        ArrayList<PthPoint> waypoints = new ArrayList<PthPoint>();
        
        for (int i = 0; i < waypointSize; i++){
            byte[] data = readFlash(addr, 0x18);

            if (data == null)
            {
                    return false;
            }

            waypoints.add(new PthPoint(data));

            addr += 0x18;
        }
        
        System.out.println("Filename = " + filename);
        PathCreator creator = new PathCreator(false, null, filename);
        return creator.createPathStream(waypoints); 
    }
    
    /**
     * Assembles size bytes little-endian into an int; {0x34, 0x12} gives 0x1234.
     */
    private int getBinary(byte[] array, int position, int size) 
    {
        int value = 0;
        for (int i = 0; i < size; i ++)
        {
            value += (array[position + i] & 0xFF) << (8*i);
        }
        return value;
    }

    private void setFirmwareFile(String strNewFirmwareFile)
    {
        this.strNewFirmwareFile = strNewFirmwareFile;
    }
}
