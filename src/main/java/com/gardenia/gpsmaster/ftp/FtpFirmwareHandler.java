/*
 * Checks an FTP server for newer watch firmware and, if the user agrees, downloads it to a
 * temporary file. connectFTP fetches an index file, finds the line after the "[Method2]" marker
 * and collects everything after "[History]" as release notes. It writes those notes to a per-OS
 * history ini file. It then compares a two-digit field of the version line with the caller's minor
 * number, and asks the user before fetching the firmware named on that line. The caller reads the
 * result through getFirmwareFile, which gives null until connectFTP has reached the "[Method2]"
 * branch.
 */
package com.gardenia.gpsmaster.ftp;

import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.FirmwareAutoCheckView;
import com.gardenia.divemaster.core.Global;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPHTTPClient;

public class FtpFirmwareHandler{
    
    /**
     * Set once the index has a "[Method2]" section, even when no download follows, so it may point
     * to an empty temporary file.
     */
    private File tempFirmwareFile;
    /**
     * Owner of every message box; it is also hidden when the watch already has the latest
     * firmware.
     */
    private Component parent;
    
    public FtpFirmwareHandler(Component dialog)
    {
        parent=dialog; 
    }
  
    /**
     * Returns true only when the user accepted and the firmware file was retrieved; index is the
     * remote path of the index file, minor the watch's current minor number, and
     * AutoCheck_DoInBackground suppresses the "already up to date" message.
     */
    public boolean connectFTP(String index,String watchVersion,int minor,boolean AutoCheck_DoInBackground) throws IOException {
        boolean success=true;
        PrintCommandListener listener = new PrintCommandListener(new PrintWriter(System.out));
        FTPClient client = new FTPClient();
        
        try {
            // Any exception here, such as a missing http.proxyPort making Integer.valueOf fail, is
            // swallowed and the plain FTPClient is kept.
            if (System.getProperty("http.proxyHost") != null) {
                System.out.println(System.getProperty("http.proxyHost")
                                  +" "+Integer.valueOf(System.getProperty("http.proxyPort"))+" "
                                  +System.getProperty("http.proxyUser"));
                client = new FTPHTTPClient(System.getProperty("http.proxyHost"), Integer.valueOf(System.getProperty("http.proxyPort")),
                                  System.getProperty("http.proxyUser"),System.getProperty("http.proxyPassword"));
            }
        } catch (Exception e) {
        }
        listener = new PrintCommandListener(new PrintWriter(System.out));

        try {

            client.setRemoteVerificationEnabled(false);
            // Timeouts in milliseconds: 2 s to connect, 5 s of silence on a data transfer.
            client.setConnectTimeout(2000);
            client.setDataTimeout(5000);
            System.out.println(index);    
            
            FTPCredentials cred = new FTPCredentials();
            
        	String url = "www.vendor.example";
            System.out.println(url);   
	        client.connect(url);
	        client.login(cred.getUserName(), cred.getPassword());
            
	        System.out.println(url);  
	        System.out.println(cred.getUserName());
            client.setFileType(FTP.BINARY_FILE_TYPE);
            client.setFileTransferMode(FTPClient.STREAM_TRANSFER_MODE);
            client.enterLocalPassiveMode();

            // The index is written to disk first and then read back line by line; deleteOnExit
            // removes it when the JVM stops.
            File indexFile = File.createTempFile("INDEX", ".txt");
            indexFile.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(indexFile);

            // Download the index file and write to indexFile
            if (!client.retrieveFile(index, fos)) {
                // Returning here still runs the finally block, so the connection is closed.
                fos.close();
                return false;
            }
            fos.close();

            String strLine = null;
            String strHistoryLine = null;
            System.out.println(index);
            try {
                FileInputStream fstream = new FileInputStream(indexFile);
                // Get the object of DataInputStream
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));

                // Skips lines until one contains "[Method2]"; on reaching end of file strLine is
                // null and the "firmware not exist" branch runs.
                do {
                    strLine = br.readLine();
                } while ((strLine != null) && (!strLine.contains("[Method2]")));
               
                if(strLine != null) {
                    if (strLine.contains("[Method2]")) {
                        // The line right after the marker is the version line, later split on
                        // commas into a display version and a file name.
                        strLine = br.readLine();

                        String thisLine = strLine;
                        String HistoryContent = "";
                        // Scans forward for "[History]", then appends every remaining line plus
                        // "\n" to HistoryContent; without that marker the history stays empty.
                        do {
                            strHistoryLine = br.readLine();
                            if (strHistoryLine != null && strHistoryLine.contains("[History]")) {
                                do {
                                    strHistoryLine = br.readLine();
                                    if (strHistoryLine == null) {
                                        break;
                                    }
                                    HistoryContent += strHistoryLine;
                                    HistoryContent += "\n";
                                } while (strHistoryLine != null);
                                break;
                            }
                        } while (strHistoryLine != null);

                        String strHistoryIni;

                        // Windows is detected by an os.name prefix; every other system uses the
                        // Mac path.
                        if(System.getProperty("os.name").startsWith("Window"))
                        {
                            strHistoryIni = Constants.FIRMWARE_HISTORY_INI_FILE_WINDOW;
                        }
                        else
                        {
                            strHistoryIni = Constants.FIRMWARE_HISTORY_INI_FILE_MAC;
                        }
                        File historyIniFile = new File(strHistoryIni);

                        // The old ini file is deleted and recreated, so the saved history always
                        // matches the last index read.
                        if (historyIniFile.exists()) {
                            historyIniFile.delete();
                        }
                        historyIniFile.createNewFile();
                        FileOutputStream historyIniFos = new FileOutputStream(historyIniFile);
                        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(historyIniFos));
                        bw.write(HistoryContent);  // Save the latest firmware history into the history ini file.
                        bw.close();

                        // Created before the version test so getFirmwareFile has a file even when
                        // nothing is downloaded.
                        tempFirmwareFile = File.createTempFile("FIRMWARE", ".fw2");
                        tempFirmwareFile.deleteOnExit();
                        // Characters 7 and 8 of the version line are read as an integer; if they
                        // are "15" and minor is 12, the update dialog is shown, while "12" or less
                        // counts as up to date.
                        if(Integer.valueOf(thisLine.substring(7, 9)) > minor)
                        {
                            
                            String[] version = thisLine.split(",");

                            // The dialog text gets version[0] with its "0=" prefix removed, and
                            // the history lines as details.
                            FirmwareAutoCheckView AutoCheckView = new FirmwareAutoCheckView(Global.mainFrame, true,
                                                                                            String.format(Global.resourceBundle.getString("DIALOG_MESSAGE_UPDATE_FIRMWARE"), version[0].replace("0=", "")),HistoryContent);


                            AutoCheckView.setVisible(true);

                            // The user's answer is read from a static field of the view once
                            // setVisible returns.
                            if (FirmwareAutoCheckView.bYesNoButton == FirmwareAutoCheckView.BUTTON_RESPONSE.YES_BUTTON) {
                                fos = new FileOutputStream(tempFirmwareFile);
                                // The firmware sits next to the index: for index "/fw/a/INDEX.txt"
                                // and version[1] "X.fw2" this fetches "/fw/a/X.fw2".
                                String retrieveFileName = index.substring(0, index.lastIndexOf('/') + 1) + version[1];
                                System.out.println(retrieveFileName);
                                if (!client.retrieveFile(retrieveFileName, fos)) {
                                    br.close();
                                    fstream.close();
                                    fos.close();
                                    success=false;
                                }
                            } else {
                                success=false;
                            }
                        } else {
                            // Background checks stay silent here, but the parent is hidden in both
                            // modes.
                            if (!AutoCheck_DoInBackground)
                                JOptionPane.showMessageDialog(parent, Global.resourceBundle.getString("DIALOG_MESSAGE_RECENT_FIRMWARE"), Global.resourceBundle.getString("DIALOG_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
                            parent.setVisible(false);
                            success=false;
                        }
                    } 
                    else {
                        success=false;
                        System.out.println("Get wrong file");
                    }
                  in.close();
                  br.close();
                  fstream.close();
                  fos.close();
                  
                } 
                else 
                {
                        // Reached when the index has no "[Method2]" line at all.
                        success=false;
                        JOptionPane.showMessageDialog(parent, Global.resourceBundle.getString("DIALOG_MESSAGE_FIRMWARE_NOT_EXIT"), Global.resourceBundle.getString("DIALOG_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);     
                }
                
            } 
            catch (Exception e) 
            {
                // Errors while parsing the index or writing files end here with only a console
                // message and no dialog.
                success=false;
                System.err.println("Error: " + e.getMessage());
            }
 
        } 
        catch (SocketException ex) {
            // A refused or unreachable connection is a SocketException and is reported as no
            // internet; a connect timeout is not a SocketException and falls to the IOException
            // branch.
            success=false;
            Logger.getLogger(FtpFirmwareHandler.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(parent, Global.resourceBundle.getString("DIALOG_NO_INTERNET_CONNECTION"), Global.resourceBundle.getString("DIALOG_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
        } 
        catch (IOException ex) 
        {
            success=false;
            Logger.getLogger(FtpFirmwareHandler.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(parent, Global.resourceBundle.getString("MESSAGE_TIMEOUT_ERROR"), Global.resourceBundle.getString("DIALOG_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);

        } 
        finally
        {
            // Runs on every path, including the early return after a failed index download.
            client.disconnect();
        }
        
        return success;
    }
    
    /**
     * Null before a successful index parse; otherwise the temporary firmware file, which may be
     * empty if the download was declined or failed.
     */
    public File getFirmwareFile()
    {
        return tempFirmwareFile;
    }
    
}
