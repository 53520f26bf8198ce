/*
 * Fetches satellite-assistance (AGPS) data over FTP and frames it for a device. connectFTP
 * downloads a date-time file, parses its first line and stores that date plus seven days in
 * calendar. It then downloads the EPO data file to a temp file. The getYear, getMonth and getDay
 * methods read calendar, and getAgpsFile packs the stored EPO file into fixed-size packets.
 * Without a successful connectFTP, calendar holds the time of construction and there is no EPO
 * file.
 */
package com.gardenia.gpsmaster.ftp;

import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.Global;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPHTTPClient;

/**
 * Class to get the latest Agps file from the FTP server
 * <p>
 *  This class will check for the latest AGPS file and return a packed agps file
 * </p>
 */
public class FtpAgpsHandler {

    private File tempAgpsFile;
    private Component parent;
    /**
     * Starts at construction time and is overwritten with the server date plus seven days once
     * parsing succeeds.
     */
    private Calendar calendar;//system calendar

    public FtpAgpsHandler(Component dialog) {
        parent = dialog;
        calendar = Calendar.getInstance();
    }

    /**
     * Returns false if the date line cannot be parsed or the EPO retrieval fails. A parse failure
     * still lets the EPO download proceed.
     */
    public boolean connectFTP() {
        boolean success = true;
        PrintCommandListener printCommandListener = new PrintCommandListener(new PrintWriter(System.out));
        FTPClient client = new FTPClient();

        try {
            if (System.getProperty("http.proxyHost") != null) {
                // The proxy password is masked as **** in the log.
                System.out.println(System.getProperty("http.proxyHost") + " " + Integer.valueOf(System.getProperty("http.proxyPort")) + " " + System.getProperty("http.proxyUser") + " " + "****");
                client = new FTPHTTPClient(System.getProperty("http.proxyHost"),
                        Integer.valueOf(System.getProperty("http.proxyPort")),
                        System.getProperty("http.proxyUser"),
                        System.getProperty("http.proxyPassword"));
            }
        } catch (Exception e) {
        }
        try {
            client.setRemoteVerificationEnabled(false);
            client.enterLocalPassiveMode();
            // Connect timeout is 5 s and data timeout 8 s, in milliseconds.
            client.setConnectTimeout(5000);
            client.setDataTimeout(8000);

            FTPCredentials cred = new FTPCredentials();
            client.connect("www.divecompanion.example");
            System.out.println("www.divecompanion.example");
            client.login(cred.getUserName(), cred.getPassword());
            client.setFileType(FTP.BINARY_FILE_TYPE);
            client.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
            client.enterLocalPassiveMode();

            File dateTimeFile = File.createTempFile("DATETIME",".txt");

            FileOutputStream fos = new FileOutputStream(dateTimeFile);
            // The retrieval result is not used. An empty file gives a null line, which makes parse
            // throw and sets success to false.
            client.retrieveFile(Constants.FTP_LATITUDE_DATETIME, fos);
            fos.close();
            dateTimeFile.deleteOnExit();

            try {
                FileInputStream fstream = new FileInputStream(dateTimeFile);
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String strLine = br.readLine();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                calendar.setTime(sdf.parse(strLine));
                // add, unlike roll, carries into month and year. For example, day 28 of a 30-day
                // month becomes day 5 of the next month.
                calendar.add(Calendar.DAY_OF_YEAR, 7);
                in.close();
            } catch (Exception e) {
                success = false;
            }

            tempAgpsFile = File.createTempFile("EPO",".EPO");

            fos = new FileOutputStream(tempAgpsFile);

            if (!client.retrieveFile(Constants.FTP_LATITUDE_AGPS_FILE, fos)) {
                success = false;
            }
            fos.close();
            client.disconnect();
            tempAgpsFile.deleteOnExit();
            
        } catch (SocketException ex) {
            success = false;
            Logger.getLogger(FtpAgpsHandler.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(parent, Global.resourceBundle.getString("DIALOG_NO_INTERNET_CONNECTION"), Global.resourceBundle.getString("DIALOG_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException ex) {
            success = false;
            Logger.getLogger(FtpAgpsHandler.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(parent, Global.resourceBundle.getString("MESSAGE_TIMEOUT_ERROR"), Global.resourceBundle.getString("DIALOG_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
        } 
        return success;
    }

    public byte getYear() {
        // A year of 2000+n gives n, which fits the byte for n up to 127.
        return (byte)(calendar.get(Calendar.YEAR) - 2000);
    }

    public byte getMonth() {
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
        return (byte)(calendar.get(Calendar.MONTH) + 1);
    }

    public byte getDay() {
        return (byte)(calendar.get(Calendar.DATE));
    }

    public File getAgpsFile() {
        // Each call packs the data again into a new temp file.
        return generatePackedAgpsFile(tempAgpsFile);
    }

    /**
     * Packs the EPO data into 180-byte packets, each with header, sequence number,
     * XOR checksum and CRLF end word.
     */
    public File generatePackedAgpsFile(File originalFile) {
        File packedFile = null;
        try {
            File source = originalFile;
            packedFile = File.createTempFile("PEPO",".pkt");
            packedFile.deleteOnExit();
            InputStream in = new FileInputStream(source);
            byte[] buf;
            int i;
            final int FPGA_BLOCK_SIZE = 180;
            final int FPGA_SUBBLOCK_SIZE = 60;
            // nPacket counts full 180-byte blocks, and remainder counts whole 60-byte sub-blocks
            // in what is left. For example, 1000 bytes gives 5 packets and 100 left over, so
            // remainder is 1. The final 40 bytes are not copied.
            int nPacket = (int)(source.length() / FPGA_BLOCK_SIZE);
            int remainder = (int)((source.length() % FPGA_BLOCK_SIZE) / FPGA_SUBBLOCK_SIZE);
            // Each packet is 191 bytes: this 6-byte header, 2 sequence bytes, 180 data bytes, 1
            // checksum byte and CR LF.
            byte[] packetHeader = {0x4, 0x24, (byte)0xBF, 0x0, (byte)0xD2, 0x2};
            byte[] packetEndWord = {0xD, 0xA};

            OutputStream out = new FileOutputStream(packedFile);
            int seqNumber = 0;

            for (seqNumber = 0; seqNumber < nPacket; seqNumber++) {
                // The checksum starts at 0x6F and XORs the two sequence bytes and all data bytes.
                // The header is not included.
                byte chksum = 0x6F;

                out.write(packetHeader);
                // write(int) keeps only the low 8 bits, so the sequence number goes out low byte
                // first.
                out.write(seqNumber);
                chksum ^= ((seqNumber) & 0xFF);
                out.write((seqNumber) >> 8);
                chksum ^= ((seqNumber >> 8) & 0xFF);
                buf = new byte[FPGA_BLOCK_SIZE];
                in.read(buf);
                out.write(buf);
                for (byte b : buf) {
                    chksum ^= b;
                }
                out.write(chksum);
                out.write(packetEndWord);
            }
            if (remainder > 0) {
                byte chksum = 0x6F;

                out.write(packetHeader);
                out.write(seqNumber);
                chksum ^= ((seqNumber) & 0xFF);
                out.write((seqNumber) >> 8);
                chksum ^= ((seqNumber >> 8) & 0xFF);
                // The last data packet always carries three 60-byte sub-blocks. Those beyond
                // remainder stay zero, which leaves the XOR checksum unchanged.
                for (i = 1; i <= 3; i++) {
                    buf = new byte[FPGA_SUBBLOCK_SIZE];
                    if (i <= remainder) {
                        in.read(buf);
                    }
                    out.write(buf);
                    for (byte b : buf) {
                        chksum ^= b;
                    }
                }
                out.write(chksum);
                out.write(packetEndWord);
            }

            // Write empty end packet with sequence number 0xFFFF, whatever the remainder
            byte chksum = 0x6F;

            out.write(packetHeader);
            // Sequence 0xFFFF marks the end packet.
            out.write(0xFF);
            out.write(0xFF);
            buf = new byte[FPGA_BLOCK_SIZE];
            out.write(buf);
            // 0x6F is the correct checksum here because the two 0xFF bytes cancel under XOR and
            // the zero data adds nothing.
            out.write(chksum);
            out.write(packetEndWord);
            in.close();
            out.close();
        } catch (IOException e) {
            // On failure the returned file may be partly written, or null if the temp file could
            // not be created.
            System.out.println(e.getMessage());
        }
        return packedFile;
    }
}
