/*
 * Checks an FTP server for a newer desktop application version and downloads the installer with a
 * progress bar. connectFTP reads an index file whose first line is "[Software]", followed by the
 * version, the installer size in bytes and the installer file name. When the version is newer than
 * GPS_MASTER_VERSION from the resource bundle and the user agrees, the installer is saved in the
 * software download directory and its byte count is checked against the listed size. The version
 * line and downloaded file stay in fields for getSoftwareVersion and getSoftwareFile after the
 * call.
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
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import org.apache.commons.io.output.CountingOutputStream;
import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPHTTPClient;

public class FtpSoftwareHandler{
    
    /**
     * Set only after the user accepts an update and the file name passes the directory check.
     */
    private File tempSoftwareFile;
    private Component parent;
    /**
     * The index line after "[Software]", or the first index line when that marker is missing.
     */
    private String fileVersion;
    
    public FtpSoftwareHandler(Component dialog)
    {
        parent=dialog; 
    }
  
    /**
     * Returns true only when an update was accepted and the download finished with exactly the
     * listed size; progressBar is updated as bytes arrive.
     */
    public boolean connectFTP(String index,final JProgressBar progressBar) throws IOException {
        boolean success=true;
        PrintCommandListener listener = new PrintCommandListener(new PrintWriter(System.out));
        FTPClient client = new FTPClient();

        try {
            // Without a usable proxy port the exception is swallowed and a direct FTPClient is
            // used.
            if (System.getProperty("http.proxyHost") != null) {
                client = new FTPHTTPClient(System.getProperty("http.proxyHost"), Integer.valueOf(System.getProperty("http.proxyPort")),
                                  System.getProperty("http.proxyUser"),System.getProperty("http.proxyPassword"));
            }
        } catch (Exception e) {
        }

        try {
    
            System.out.println(index);
            // Longer limits than the firmware check: 3 s to connect and 15 s per data read, since
            // the installer is larger.
            client.setConnectTimeout(3000);
            client.setDataTimeout(15000);
            
            FTPCredentials cred = new FTPCredentials();

            client.setRemoteVerificationEnabled(true);
            client.connect("www.vendor.example");
            System.out.println("www.vendor.example");
            client.login(cred.getUserName(), cred.getPassword());
            
            client.setFileType(FTP.BINARY_FILE_TYPE);
            client.setFileTransferMode(FTPClient.STREAM_TRANSFER_MODE);
            client.enterLocalPassiveMode();

            File indexFile = File.createTempFile("INDEX", ".txt");
            FileOutputStream fos = new FileOutputStream(indexFile);
            
            // The result is not checked; a failed fetch leaves an empty file, readLine returns
            // null and the contains call below throws, landing in the catch with a timeout
            // message.
            client.retrieveFile(index, fos);
            fos.close();
            
            indexFile.deleteOnExit();

            try {
                FileInputStream fstream = new FileInputStream(indexFile);
                // Get the object of DataInputStream
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                fileVersion = br.readLine();

                if (fileVersion.contains("[Software]")) {
                    fileVersion = br.readLine();   // Get the software version.
                    // Versions are split on dots and compared numerically by hasNewVersion; the
                    // equals test first skips identical strings.
                    String[] newFileVersion = fileVersion.split("\\."); 
                    String[] oldFileVersion = Global.resourceBundle.getString("GPS_MASTER_VERSION").split("\\.");
                    
                    if (!fileVersion.equals(Global.resourceBundle.getString("GPS_MASTER_VERSION"))&&hasNewVersion(newFileVersion,oldFileVersion))
                    {
                        System.out.println("Checking Version");
                        int response = JOptionPane.showConfirmDialog(parent, String.format(Global.resourceBundle.getString("DIALOG_MESSAGE_UPDATE_SOFTWARE"), fileVersion), null, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                        if (response == JOptionPane.YES_OPTION) {
                            // The size line sets the progress bar maximum and is the expected byte
                            // count for the check after the download.
                            int fileSize = Integer.valueOf(br.readLine());   // Get the software file size.
                            String installationFile = br.readLine();
                            System.out.println("!"+installationFile);
                            tempSoftwareFile = new File(Constants.GPS_MASTER_SOFTWARE_DOWNLOAD_PATH, installationFile);
                            // Rejects installer names that resolve outside the download directory,
                            // such as "../x.exe"; the thrown IOException is caught below and shown
                            // as a timeout error.
                            if (!isInsideDirectory(new File(Constants.GPS_MASTER_SOFTWARE_DOWNLOAD_PATH, "."), tempSoftwareFile)) {
                                throw new IOException("Invalid installation file name: " + installationFile);
                            }
                            if(tempSoftwareFile.exists())
                                tempSoftwareFile.delete();
                            System.out.println("Delete exits file");
                            
                            fos = new FileOutputStream(tempSoftwareFile);
                            System.out.println("error");
                            progressBar.setMinimum(0);
                            progressBar.setMaximum(fileSize);
                            
                            // beforeWrite runs before each write is counted, so the bar shows the
                            // bytes written before that chunk.
                            CountingOutputStream cos = new CountingOutputStream(fos){
                        
                            @Override
                            protected void beforeWrite(int n) {
                             super.beforeWrite(n);
                              progressBar.setValue(getCount());
                                                     }
                                                    };
                            
                            // The remote directory depends on the model setting; the file name is
                            // appended directly, so the constants must end with a separator.
                            if (!client.retrieveFile((Global.settings.isNBModel() ? Constants.FTP_LATITUDE_SOFTWARE_NB_DIR : Constants.FTP_LATITUDE_SOFTWARE_GPSMASTER_DIR) + installationFile, cos)) {
                                System.out.println(client.getReplyString());
                                JOptionPane.showMessageDialog(parent, Global.resourceBundle.getString("DIALOG_MESSAGE_DOWNLOAD_ERROR"));
                                success=false;
                            } else if (cos.getByteCount() != fileSize) {
                                JOptionPane.showMessageDialog(parent, Global.resourceBundle.getString("DIALOG_MESSAGE_DOWNLOAD_ERROR"));
                                success=false;
                            }
                           
                            cos.close();
                        }
                        else
                        {
                            success=false;
                        }
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(parent, Global.resourceBundle.getString("DIALOG_MESSAGE_RECENT_SOFTWARE"));
                        success=false;
                    }
                }
                else
                {
                    success=false;
                }
                in.close();
                br.close();
                fstream.close();
                
            } 
            catch (Exception e) 
            {
                // Any parsing, name check or local file error is shown to the user as the timeout
                // message.
                success=false;
                e.printStackTrace();
                System.err.println("Error: " + e.getMessage());
                JOptionPane.showMessageDialog(parent, Global.resourceBundle.getString("MESSAGE_TIMEOUT_ERROR"));
            }
            finally
            {
                // Closes the index and installer output stream and the connection; the outer
                // finally disconnects again and reads the last reply code.
                fos.close();
                client.disconnect();
            }
 
        } 
        catch (UnknownHostException ex) {
            // On an unknown host the method returns false with no dialog; these lookups only print
            // an address, and if they fail the UnknownHostException leaves the method.
            success = false;
            InetAddress address = null;
            
            address = InetAddress.getLocalHost();

            address = InetAddress.getByName("www.partner.example");
            System.out.println(address);
        } catch (SocketException ex) {
            success=false;
            System.out.println(ex);
            Logger.getLogger(FtpSoftwareHandler.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(parent, Global.resourceBundle.getString("DIALOG_NO_INTERNET_CONNECTION"));
        } catch (IOException ex) {
            success=false;
            Logger.getLogger(FtpSoftwareHandler.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(parent, Global.resourceBundle.getString("MESSAGE_TIMEOUT_ERROR"));

        } finally {
            // Prints the last FTP reply code for every outcome before disconnecting.
            int reply=client.getReplyCode();
            System.out.println("!!!Code!!! "+reply);
            client.disconnect();
        }
        
       return success;
    }
    
    public File getSoftwareFile()
    {
        // Expects connectFTP to have set the file; before that the getAbsolutePath call fails.
        System.out.println(tempSoftwareFile.getAbsolutePath());
        return tempSoftwareFile;
    }
    
    public String getSoftwareVersion()
    {
        return fileVersion;
    }
    
    
    /**
     * Compares canonical paths after adding a trailing separator, so "/dl/app.exe" is inside "/dl"
     * while "/dl2/app.exe" is not.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException
    {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator))
            dirPath += File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }
    
    /**
     * Needs at least three numeric parts in each array; for new "2.1.0" and old "2.0.5" the first
     * parts tie and 1 > 0 gives true, while "2.0.5" against "2.0.5" gives false.
     */
    private boolean hasNewVersion(String[] newVersion,String[] oldVersion)
    {
        boolean update =false;
        if(Integer.valueOf(newVersion[0])>Integer.valueOf(oldVersion[0]))
            update=true;
        else if(Integer.valueOf(newVersion[0])==Integer.valueOf(oldVersion[0]))
        {
            if(Integer.valueOf(newVersion[1])>Integer.valueOf(oldVersion[1]))
                update=true;
            else if(Integer.valueOf(newVersion[1])==Integer.valueOf(oldVersion[1]))
            {
                if(Integer.valueOf(newVersion[2])>Integer.valueOf(oldVersion[2]))
                    update=true;
            }
        }
        return update;
    }
    
}
