/*
 * Checks a remote FTP server for a newer application release and, if the user accepts, downloads
 * the installer. connectFTP logs in, through an HTTP proxy when the http.proxyHost system property
 * is set, and fetches an index file. It reads the version, byte size, installer name and release
 * history from that file. The history goes to a platform-specific ini file, and the version is
 * compared with the bundled one. A confirmation dialog then gates a download that drives the
 * supplied progress bar. The getters return the installer file and version that connectFTP stored,
 * so they are meaningful only after connectFTP has run.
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
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import org.apache.commons.io.output.CountingOutputStream;
import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPHTTPClient;

/**
 * Checks the FTP server for a newer software version and downloads it.
 */
public class DiverMasterFtpSoftwareHandler {

    /**
     * Set only when the user agrees to download. getSoftwareFile is therefore only useful after
     * connectFTP returned true.
     */
    private File tempSoftwareFile;//The file to be downloaded
    private Component parent;//The parent component
    /**
     * First holds the index's opening line. When that line contains the [Software] marker, it is
     * replaced by the version line that follows.
     */
    private String fileVersion;

    public DiverMasterFtpSoftwareHandler(Component dialog) {
        parent = dialog;
    }

    /**
     * Returns true only when the installer was retrieved and its byte count equals the size in the
     * index. Every other path, including declined or up-to-date checks, returns false.
     * AutoCheck_DoInBackground suppresses the "already recent" message for background checks.
     */
    public boolean connectFTP(String index , JDialog dataTransferDialog, JProgressBar progressBar, boolean AutoCheck_DoInBackground) throws IOException {
        boolean success = true;
        PrintCommandListener printCommandListener = new PrintCommandListener(new PrintWriter(System.out));
        FTPClient client = new FTPClient();

        try {
            // A missing or non-numeric http.proxyPort makes Integer.valueOf throw. The empty catch
            // then keeps the plain FTPClient.
            if (System.getProperty("http.proxyHost") != null) {
                client = new FTPHTTPClient(System.getProperty("http.proxyHost"),
                        Integer.valueOf(System.getProperty("http.proxyPort")),
                        System.getProperty("http.proxyUser"),
                        System.getProperty("http.proxyPassword"));
            }
        } catch (Exception e) {
        }
        try {
            System.out.println(index);
            // Connect timeout is 3 s and data timeout 15 s, both in milliseconds.
            client.setConnectTimeout(3000);
            client.setDataTimeout(15000);
            FTPCredentials cred = new FTPCredentials();
            client.setRemoteVerificationEnabled(true);
            client.connect("www.divecompanion.example");
            System.out.println("www.divecompanion.example");
            client.login(cred.getUserName(), cred.getPassword());
            client.setFileType(FTP.BINARY_FILE_TYPE);
            client.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
            // Passive mode is set after login so it applies to both retrieveFile calls below.
            client.enterLocalPassiveMode();

            // The index goes to a temp file that is removed on JVM exit. Its expected layout is a
            // [Software] line, version, size in bytes, installer name, any lines up to one
            // containing [History], then history text to end of file.
            File indexFile = File.createTempFile("INDEX", ".txt");
            FileOutputStream fos = new FileOutputStream(indexFile);

            try {
                success = client.retrieveFile(index, fos);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fos.close();
            indexFile.deleteOnExit();
            // An early return still passes through the outer finally, so the client is
            // disconnected.
            if (!success) {
                return success;
            }
            try {
                FileInputStream fstream = new FileInputStream(indexFile);
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                fileVersion = br.readLine();
                // An empty index makes readLine return null. The resulting NullPointerException is
                // caught below and reported with the timeout message.
                if (fileVersion.contains("[Software]")) {
                    fileVersion = br.readLine();
                    String[] newFileVersion = fileVersion.split("\\.");
                    String[] oldFileVersion = Global.resourceBundle.getString("DIVER_MASTER_VERSION").split("\\.");
                    String HistoryContent = "";
                    // A non-numeric size line throws NumberFormatException, handled by the same
                    // catch.
                    int fileSize = Integer.valueOf(br.readLine());
                    String installationFile = br.readLine();
                    String strLine;
                    // Lines are skipped until one contains [History]. If the end of file is
                    // reached first, strLine is null and contains throws into the catch below.
                    do {
                        strLine = br.readLine();
                        if (strLine.contains("[History]")) {
                            do {
                                strLine = br.readLine();
                                if (strLine == null) {
                                    break;
                                }
                                HistoryContent += strLine;
                                HistoryContent += "\n";
                            } while (strLine != null);
                            break;
                        }
                    } while (strLine != null);

                    String strHistoryIni;
                    // Any os.name starting with "Window" selects the Windows path; everything else
                    // uses the Mac path.
                    if (System.getProperty("os.name").startsWith("Window")) {
                        strHistoryIni = Constants.SOFTWARE_HISTORY_INI_FILE_WINDOW;
                    } else {
                        strHistoryIni = Constants.SOFTWARE_HISTORY_INI_FILE_MAC;
                    }
                    File HistoryIni = new File(strHistoryIni);
                    // Deleting and recreating the file means it holds only the latest history,
                    // never appended text.
                    if (HistoryIni.exists()) {
                        HistoryIni.delete();
                    }
                    HistoryIni.createNewFile();
                    FileOutputStream HistoryIniFos = new FileOutputStream(HistoryIni);
                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(HistoryIniFos));
                    bw.write(HistoryContent);
                    bw.close();



                    if (!fileVersion.equals(Global.resourceBundle.getString("DIVER_MASTER_VERSION")) && hasNewVersion(newFileVersion, oldFileVersion)) {
                        System.out.println("Checking Version");
                        FirmwareAutoCheckView AutoCheckView = new FirmwareAutoCheckView(Global.mainFrame, true, String.format(Global.resourceBundle.getString("DIALOG_MESSAGE_UPDATE_SOFTWARE"), fileVersion), HistoryContent);
                        AutoCheckView.setVisible(true);
                        // The user's answer is read from a static field of the dialog class after
                        // setVisible returns.
                        if (FirmwareAutoCheckView.bYesNoButton == FirmwareAutoCheckView.BUTTON_RESPONSE.YES_BUTTON) {
                            System.out.println("!" + installationFile);
                            File tempSoftwareDir = new File(Constants.DIVERMASTER_SOFTWARE_DOWNLOAD_PATH);
                            if (!tempSoftwareDir.exists()) {
                                tempSoftwareDir.mkdirs();
                            }
                            // Rejecting names with path separators keeps the target inside the
                            // download directory.
                            if (!isPlainFileName(installationFile)) {
                                throw new IOException("Invalid installation file name: " + installationFile);
                            }
                            tempSoftwareFile = new File(Constants.DIVERMASTER_SOFTWARE_DOWNLOAD_PATH, installationFile);
                            if (tempSoftwareFile.exists()) {
                                tempSoftwareFile.delete();
                                System.out.println("Delete exits file");
                            }
                            fos = new FileOutputStream(tempSoftwareFile);
                            progressBar.setMinimum(0);
                            // The bar maximum is the index's byte size, so the bar value is
                            // measured in bytes written.
                            progressBar.setMaximum(fileSize);
                            dataTransferDialog.setVisible(true);
                            progressBar.setVisible(true);

                            CountingOutputStream cos = new CountingOutputStream(fos) {
                                @Override
                                protected void beforeWrite(int n) {
                                    // super.beforeWrite adds n to the count first, so getCount
                                    // includes the chunk about to be written.
                                    super.beforeWrite(n);
                                    progressBar.setValue(getCount());
                                }
                            };
                            if (!client.retrieveFile(Constants.FTP_LATITUDE_SOFTWARE_OMER_DIR + installationFile, cos)) {
                                System.out.println(client.getReplyString());
                                JOptionPane.showMessageDialog(parent, Global.resourceBundle.getString("DIALOG_MESSAGE_DOWNLOAD_ERROR"));
                                success = false;
                            } else if (cos.getByteCount() != fileSize) {
                                JOptionPane.showMessageDialog(parent, Global.resourceBundle.getString("DIALOG_MESSAGE_DOWNLOAD_ERROR"));
                                success = false;
                            }
                            // Closing cos also closes fos. The later fos.close in the finally is a
                            // no-op on an already closed FileOutputStream.
                            cos.close();
                        } else {
                            success = false;
                        }

                    } else {
                        if(AutoCheck_DoInBackground == false)
                        {
                          JOptionPane.showMessageDialog(parent, Global.resourceBundle.getString("DIALOG_MESSAGE_RECENT_SOFTWARE"));

                        }
                        success = false;
                    }
                } else {
                    success = false;

                }

                in.close();
                br.close();
                fstream.close();



            } catch (Exception e) {
                success = false;
                e.printStackTrace();
                System.err.println("Error: " + e.getMessage());

                JOptionPane.showMessageDialog(parent, Global.resourceBundle.getString("MESSAGE_TIMEOUT_ERROR"));
            } finally {
                // fos is either the index stream or the installer stream, whichever was opened
                // last.
                fos.close();
                client.disconnect();
            }
        } catch (UnknownHostException ex) {
            success = false;
            InetAddress Address = InetAddress.getLocalHost();
            Address = InetAddress.getByName("www.reachability-check.example");
            System.out.println(Address);
        } catch (SocketException ex) {
            success = false;

            System.out.println(ex);
            Logger.getLogger(DiverMasterFtpSoftwareHandler.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(parent, Global.resourceBundle.getString("DIALOG_NO_INTERNET_CONNECTION"));

        } catch (IOException ex) {
            success = false;
            Logger.getLogger(DiverMasterFtpSoftwareHandler.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(parent, Global.resourceBundle.getString("MESSAGE_TIMEOUT_ERROR"));
        } finally {
            // The last reply code is logged on every path, and the client is disconnected again.
            int reply = client.getReplyCode();
            System.out.println("!!!Code!!! " + reply);
            client.disconnect();
        }
        return success;
    }

    public File getSoftwareFile() {
        System.out.println(tempSoftwareFile.getAbsolutePath());
        return tempSoftwareFile;
    }

    public String getSoftwareVersion() {
        return fileVersion;
    }

    /**
     * Examples: "setup.exe" passes, while "..", "a/b", "a\\b" and the empty string are rejected.
     */
    private static boolean isPlainFileName(String name) {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")) {
            return false;
        }
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && new File(name).getName().equals(name);
    }

    private boolean hasNewVersion(String[] newVersion, String[] oldVersion) {
        boolean update = false;
        if (Integer.valueOf(newVersion[0]) > Integer.valueOf(oldVersion[0])) {
            update = true;
        } else {
            if (Integer.valueOf(newVersion[0]).equals(Integer.valueOf(oldVersion[0]))) {
                if (Integer.valueOf(newVersion[1]) > Integer.valueOf(oldVersion[1])) {
                    update = true;
                } else {
                    if (Integer.valueOf(newVersion[1]).equals(Integer.valueOf(oldVersion[1]))) {
                        if (Integer.valueOf(newVersion[2]) > Integer.valueOf(oldVersion[2])) {
                            update = true;
                        } else {
                            if (Integer.valueOf(newVersion[2]).equals(Integer.valueOf(oldVersion[2]))) {
                                if (Integer.valueOf(newVersion[3]) > Integer.valueOf(oldVersion[3])) {
                                    update = true;
                                }
                            }
                        }
                    }
                }
            }

        }
        return update;
    }
}
