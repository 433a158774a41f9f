/*
 * Shows a Swing form that gathers a class path (a directory or .jar), a class name, an output
 * directory and an output file name, then hands the class name and output path to Java2WSAR.run.
 * The OK handler checks the inputs in a fixed order and stops at the first failure with an error
 * dialog. It loads the named class through a URLClassLoader over the chosen path and installs that
 * loader as the thread's context class loader before the call. Both browse dialogs share lastDir,
 * so each opens where the previous one ended. Four small adapter classes forward button clicks to
 * the frame's handler methods, and closing the window exits the JVM.
 */
package org.beltavex.soap.util.wsar;

import java.awt.AWTEvent;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class Java2WSARFrame extends JFrame {
    boolean packFrame = false;
    JButton jbOK = new JButton();
    JButton jbCancel = new JButton();
    JTextField txtClassPath = new JTextField();
    JLabel jLabel1 = new JLabel();
    JButton jbBrowsClassPath = new JButton();
    JButton jbBrowsWsar = new JButton();
    JTextField txtWsarPath = new JTextField();
    JLabel jLabel2 = new JLabel();
    JLabel jLabel3 = new JLabel();
    JTextField txtWsarName = new JTextField();
    JLabel jLabel4 = new JLabel();
    JTextField txtClassName = new JTextField();
    JLabel jLabel5 = new JLabel();
    /**
     * Directory remembered from the last approved browse dialog of either kind. It starts null,
     * which JFileChooser.setCurrentDirectory treats as the user's default directory.
     */
    File lastDir = null;

    /**
     * Window events are enabled so processWindowEvent sees WINDOW_CLOSING. Exceptions from jbInit
     * are printed rather than rethrown, so the constructor can return a frame that is only partly
     * built.
     */
    public Java2WSARFrame() throws Exception {
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and lays out the frame's components.
     */
    private void jbInit() throws Exception {
        jbOK.setBounds(new Rectangle(203, 319, 78, 30));
        jbOK.setFont(new java.awt.Font("", Font.PLAIN, 12));
        jbOK.setText("");
        jbOK.addActionListener(new Java2WSARFrame_jbOK_actionAdapter(this));
        // With a null layout no layout manager positions anything, so every component shows only
        // at the rectangle given by its own setBounds call.
        getContentPane().setLayout(null);
        jbCancel.setBounds(new Rectangle(295, 319, 78, 30));
        jbCancel.setFont(new java.awt.Font("", Font.PLAIN, 12));
        jbCancel.setText("");
        jbCancel.addActionListener(new Java2WSARFrame_jbCancel_actionAdapter(this));
        txtClassPath.setText("");
        txtClassPath.setBounds(new Rectangle(27, 70, 264, 30));
        jLabel1.setFont(new java.awt.Font("", Font.PLAIN, 12));
        jLabel1.setText("");
        jLabel1.setBounds(new Rectangle(16, 43, 101, 27));
        jbBrowsClassPath.setBounds(new Rectangle(304, 70, 75, 30));
        jbBrowsClassPath.setFont(new java.awt.Font("", Font.PLAIN, 12));
        jbBrowsClassPath.setRolloverEnabled(true);
        jbBrowsClassPath.setText("");
        jbBrowsClassPath.addActionListener(new
                                           Java2WSARFrame_jbBrowsClassPath_actionAdapter(this));
        jbBrowsWsar.setText("");
        jbBrowsWsar.addActionListener(new Java2WSARFrame_jbBrowsWsar_actionAdapter(this));
        jbBrowsWsar.setRolloverEnabled(true);
        jbBrowsWsar.setFont(new java.awt.Font("", Font.PLAIN, 12));
        jbBrowsWsar.setBounds(new Rectangle(304,199,75,30));
        txtWsarPath.setText("");
        txtWsarPath.setBounds(new Rectangle(27,199,264,30));
        jLabel2.setBounds(new Rectangle(16,172,101,27));
        jLabel2.setText("");
        jLabel2.setFont(new java.awt.Font("", Font.PLAIN, 12));
        jLabel3.setBounds(new Rectangle(109,13,200,27));
        jLabel3.setText("");
        jLabel3.setFont(new java.awt.Font("", Font.PLAIN, 24));
        txtWsarName.setBounds(new Rectangle(27,268,264,30));
        txtWsarName.setText("");
        jLabel4.setFont(new java.awt.Font("", Font.PLAIN, 12));
        jLabel4.setText("");
        jLabel4.setBounds(new Rectangle(16,241,101,27));
        txtClassName.setBounds(new Rectangle(27,135,264,30));
        txtClassName.setText("");
        jLabel5.setBounds(new Rectangle(16,108,101,27));
        jLabel5.setText("");
        jLabel5.setFont(new java.awt.Font("", Font.PLAIN, 12));
        this.setTitle("");
        this.getContentPane().add(txtClassPath, null);
        this.getContentPane().add(jbBrowsClassPath, null);
        this.getContentPane().add(jLabel3, null);
        this.getContentPane().add(jLabel1, null);
        this.getContentPane().add(txtWsarName, null);
        this.getContentPane().add(jLabel2, null);
        this.getContentPane().add(txtWsarPath, null);
        this.getContentPane().add(jbBrowsWsar, null);
        this.getContentPane().add(jLabel4, null);
        this.getContentPane().add(jbOK, null);
        this.getContentPane().add(jbCancel, null);
        this.getContentPane().add(txtClassName, null);
        this.getContentPane().add(jLabel5, null);
    }

    //Overridden so we can exit when window is closed
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            jbCancel_actionPerformed(null);
        }
    }

    /**
     * Ignores its argument, which is why processWindowEvent can pass null. Exits with status 0
     * whether triggered by the button or by closing the window.
     */
    void jbCancel_actionPerformed(ActionEvent e) {
        System.exit(0);
    }

    /**
     * The four emptiness checks come first, so the file system and the class loader are touched
     * only once every field holds text. Each failure shows an error dialog and returns, skipping
     * the rest of the steps.
     */
    void jbOK_actionPerformed(ActionEvent e) {
        if (txtClassPath.getText().length() == 0) {
            JOptionPane.showMessageDialog(this,
                                          "",
                                          "\ufffd\ufffd\ufffd\ufffd",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (txtClassName.getText().length() == 0) {
            JOptionPane.showMessageDialog(this,
                                          "",
                                          "\ufffd\ufffd\ufffd\ufffd",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }
        if(txtWsarPath.getText().length()==0){
            JOptionPane.showMessageDialog(this,
                                          "",
                                          "\ufffd\ufffd\ufffd\ufffd",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }
        if(txtWsarName.getText().length()==0){
            JOptionPane.showMessageDialog(this,
                                          "",
                                          "\ufffd\ufffd\ufffd\ufffd",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }
        String path = txtClassPath.getText();
        File pathFile = new File(path);

        if(!pathFile.exists()||(!pathFile.isDirectory()&&!((pathFile.getName().endsWith("")))) ){
            JOptionPane.showMessageDialog(this,
                                          "",
                                          "\ufffd\ufffd\ufffd\ufffd",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }
        ClassLoader classLoader=null;
             try {
             // toURI().toURL() produces a file URL; for an existing directory it ends in "/", so
             // URLClassLoader searches it as a class folder, while any other file is opened as a
             // jar. The loader's parent is the system class loader.
             classLoader=new URLClassLoader(new URL[]{pathFile.toURI().toURL()});
         } catch (MalformedURLException ex1) {
         }
         String pathClass=txtClassName.getText();
         try {
             // Only whether the class resolves matters here; the returned Class is discarded. The
             // name must be a binary name such as com.example.Service, not a file path.
             classLoader.loadClass(pathClass);

         }
         catch (ClassNotFoundException ex2) {
             JOptionPane.showMessageDialog(this,
                                           "",
                                           "\ufffd\ufffd\ufffd\ufffd",
                                           JOptionPane.ERROR_MESSAGE);
             return;
         }
         String webServicePathString=txtWsarPath.getText();
         File webServiceFile=new File(webServicePathString);
         // The output location must be an existing directory; nothing here creates it.
         if(! webServiceFile.exists()||!webServiceFile.isDirectory()){
            JOptionPane.showMessageDialog(this,
                                          "",
                                          "\ufffd\ufffd\ufffd\ufffd",
                                          JOptionPane.ERROR_MESSAGE);
            return;
         }
         // The same variable is reused, now holding the output file name rather than the directory
         // path.
         webServicePathString=txtWsarName.getText();
         if(!webServicePathString.endsWith(""))
             webServicePathString=webServicePathString+"";
         String[] args=new String[2];
         args[0]=txtClassName.getText();
         // The output path joins the directory and file name with the platform separator; for
         // example, directory /tmp/out and name svc give /tmp/out/svc on Unix.
         args[1]=new File(webServiceFile,webServicePathString).getPath();
         // The chosen loader is set on the current thread, the event dispatch thread when this
         // runs from the button, and is not restored afterwards. This lets code that resolves
         // classes through the context loader find classes from the chosen path.
         Thread.currentThread().setContextClassLoader(classLoader);

             try {
                 // Runs synchronously, so the window stays unresponsive until run returns. Any
                 // Exception is shown in an error dialog, and concatenating with an empty string
                 // turns a null message into the text "null".
                 new Java2WSAR().run(args);
                 JOptionPane.showMessageDialog(this,"","",JOptionPane.
                                               INFORMATION_MESSAGE);
             }
             catch (Exception ex) {
                 JOptionPane.showMessageDialog(this,""+ex.getMessage(),"\ufffd\ufffd\ufffd\ufffd",JOptionPane.
                                               ERROR_MESSAGE);
             }

    }

    /**
     * The filter lists only existing directories and files whose names end in .jar.
     * FILES_AND_DIRECTORIES lets the user approve either kind.
     */
    void jbBrowsClassPath_actionPerformed(ActionEvent e) {
        JFileChooser chooser=new JFileChooser();
        chooser.setCurrentDirectory(lastDir);
        chooser.setFileFilter(new FileFilter(){
            public boolean accept(File f){
               return (f!=null&&f.exists()&&(f.isDirectory()||f.getName().endsWith(".jar")) );
            }

            public String getDescription() {
               return "";
            }
        });
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        int returnVal=chooser.showOpenDialog(this);
        if(returnVal==JFileChooser.APPROVE_OPTION){
          this.txtClassPath.setText(chooser.getSelectedFile().getPath());
          // lastDir becomes the selected directory itself, or for a jar its parent, so the next
          // dialog opens in the folder that holds it.
          lastDir=chooser.getSelectedFile().isDirectory()?chooser.getSelectedFile():chooser.getSelectedFile().getParentFile();
        }

    }

    /**
     * Picks the output directory. Both the filter and DIRECTORIES_ONLY restrict the choice to
     * directories.
     */
    void jbBrowsWsar_actionPerformed(ActionEvent e) {
         JFileChooser chooser=new JFileChooser();
         chooser.setCurrentDirectory(lastDir);
         chooser.setFileFilter(new FileFilter(){
               public boolean accept(File f){
                  return (f!=null&&f.exists()&&f.isDirectory() );
               }

               public String getDescription() {
                  return "";
               }
           });
           chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
           int returnVal=chooser.showOpenDialog(this);
           if(returnVal==JFileChooser.APPROVE_OPTION){
             this.txtWsarPath.setText(chooser.getSelectedFile().getPath());
             // A directory selection is stored directly; the parent fallback applies only if a
             // non-directory is ever returned.
             lastDir=chooser.getSelectedFile().isDirectory()?chooser.getSelectedFile():chooser.getSelectedFile().getParentFile();
           }


    }
}

/**
 * Holds the frame and forwards each OK click to its package-private handler, keeping the frame
 * from implementing ActionListener itself.
 */
class Java2WSARFrame_jbOK_actionAdapter implements java.awt.event.ActionListener {
    Java2WSARFrame adaptee;

    Java2WSARFrame_jbOK_actionAdapter(Java2WSARFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jbOK_actionPerformed(e);
    }
}

/**
 * Forwards Cancel clicks to the frame's cancel handler, which exits the process.
 */
class Java2WSARFrame_jbCancel_actionAdapter implements java.awt.event.ActionListener {
    Java2WSARFrame adaptee;

    Java2WSARFrame_jbCancel_actionAdapter(Java2WSARFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jbCancel_actionPerformed(e);
    }
}

/**
 * Forwards clicks on the class path browse button to the frame.
 */
class Java2WSARFrame_jbBrowsClassPath_actionAdapter implements java.awt.event.ActionListener {
    Java2WSARFrame adaptee;

    Java2WSARFrame_jbBrowsClassPath_actionAdapter(Java2WSARFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jbBrowsClassPath_actionPerformed(e);
    }
}

/**
 * Forwards clicks on the output directory browse button to the frame.
 */
class Java2WSARFrame_jbBrowsWsar_actionAdapter implements java.awt.event.ActionListener {
    Java2WSARFrame adaptee;

    Java2WSARFrame_jbBrowsWsar_actionAdapter(Java2WSARFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jbBrowsWsar_actionPerformed(e);
    }
}
