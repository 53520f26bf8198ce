package com.gardenia.divemaster.core;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.io.IOException;

/**
 * The splash dialog used when the application launches.
 */
public class SplashDialog extends javax.swing.JDialog  {
    
  /** Creates a new instance of SplashDialog */
  public SplashDialog(Frame parent, boolean modal) throws IOException
  {
    super(parent, modal);
    // Swing refuses to change decoration once the window is displayable, and the pack call inside
    // initComponents makes it displayable, so this must come first.
    setUndecorated(true);
    initComponents();
      // Runs after initComponents because getWidth and getHeight are zero until pack has sized the
      // window. For example, a 1920x1040 usable area and the 620x390 preferred size give x = 650
      // and y = 325.
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	int x = ((ge.getMaximumWindowBounds().width - getWidth()) / 2);
	int y = ((ge.getMaximumWindowBounds().height - getHeight()) / 2);
	setLocation(x, y);
  }

  private void initComponents()
  {
      // The image is loaded from the classpath root, and getResource returns null if it is not
      // there.
      splashPanel = new SplashImagePanel(new javax.swing.ImageIcon(getClass().getResource("/newbalance.png")).getImage());
            productNameText = new javax.swing.JLabel();
            productVersionText = new javax.swing.JLabel();
            productCopyrightText = new javax.swing.JLabel();
            okButton = new javax.swing.JButton();
            
            // Applies only when the window is closed through the window system, while the OK
            // button below hides the dialog without disposing it.
            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            // pack honours this preferred size, which the panel layout below is built to fill.
            setPreferredSize(new Dimension(620, 390));
            
            productNameText.setFont(new java.awt.Font("American Typewriter",0, 15));
            productNameText.setForeground((new java.awt.Color(255, 255, 255)));
            productNameText.setText("");
            productVersionText.setFont(new java.awt.Font("American Typewriter",0, 15));
            productVersionText.setForeground((new java.awt.Color(255, 255, 255)));
            productVersionText.setText(Global.resourceBundle.getString("GPS_MASTER_VERSION"));
            productCopyrightText.setFont(new java.awt.Font("American Typewriter",0, 15));
            productCopyrightText.setForeground((new java.awt.Color(255, 255, 255)));
            productCopyrightText.setText(Global.resourceBundle.getString("GPS_MASTER_COPYRIGHT"));
            okButton.setText(Global.resourceBundle.getString("DIALOG_OPTION_OK"));
            okButton.setMaximumSize(new java.awt.Dimension(120, 35));
            okButton.setPreferredSize(new java.awt.Dimension(120, 35));
            okButton.setSize(new java.awt.Dimension(120, 35));
            okButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    setVisible(false);                    
                }
            });

            org.jdesktop.layout.GroupLayout splashPanelLayout = new org.jdesktop.layout.GroupLayout(splashPanel);
            splashPanel.setLayout(splashPanelLayout);
            // Horizontally the button starts 250 px in and the three 250 px labels start 73 px in.
            // The trailing gap of at least 250 px makes the width max(250+120, 73+250) + 250 =
            // 620, which matches the preferred width.
            splashPanelLayout.setHorizontalGroup(
                splashPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(splashPanelLayout.createSequentialGroup()
                    .add(splashPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(splashPanelLayout.createSequentialGroup()
                            .add(250, 250, 250)
                            .add(okButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .add(splashPanelLayout.createSequentialGroup()
                            .add(73, 73, 73)
                            .add(splashPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                .add(productNameText, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(productCopyrightText, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(productVersionText, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 250, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
                    .addContainerGap(250, Short.MAX_VALUE))
            );
            // The group is aligned TRAILING, so the stretchable top gap of at least 164 px pushes
            // the text and button to the bottom. The fixed parts add up to 164 + 3*25 + 18 + 76 +
            // 35 + 16 = 384 px, plus the platform's related gap.
            splashPanelLayout.setVerticalGroup(
                splashPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(org.jdesktop.layout.GroupLayout.TRAILING, splashPanelLayout.createSequentialGroup()
                    .addContainerGap(164, Short.MAX_VALUE)
                    .add(productNameText, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(productVersionText, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(18, 18, 18)
                    .add(productCopyrightText, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 25, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(76, 76, 76)
                    .add(okButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(16, 16, 16))
            );

            org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
            getContentPane().setLayout(layout);
            // The image panel stretches to fill the whole content pane in both directions.
            layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(splashPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            );
            layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(splashPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            );


            // Sizes the window from the preferred size and makes it displayable, which the
            // constructor relies on for centering.
            pack();



  }

  private SplashImagePanel splashPanel;
  private javax.swing.JLabel productCopyrightText;
  private javax.swing.JLabel productNameText;
  private javax.swing.JLabel productVersionText;
  private javax.swing.JButton okButton;
  private Image backgroundImage;
}
