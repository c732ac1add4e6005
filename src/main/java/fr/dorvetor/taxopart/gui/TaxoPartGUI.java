package fr.dorvetor.taxopart.gui;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * This is the main window. It collects the ontology paths, optional label, folder and reference
 * inputs, the block sizes, the language and the method, then runs TaxoPartProcess with them.
 */
public class TaxoPartGUI {

	private JFrame frame;
	private JTextField file1;
	private JTextField file2;
	private JTextField outfolder;
	private JTextField targfolder;
	private JTextField file1Label;
	private JTextField file2Label;
	private JTextField reffile;
	private JTextField coeffMaxSize;
	private JCheckBox useTargFolderButton;
	private JCheckBox useRefMapFileButton;
	private JCheckBox usefile1Label;
	private JCheckBox usefile2Label;
	private JCheckBox caseYago;
	private JCheckBox useCoeffMaxSize;
	private JButton openSource;
	private JButton openTarget;
	private JButton openSourceLabel;
	private JButton openTargetLabel;
	private JButton openrefMap;
	private JButton outputFolder;
	private JButton targetFolder;
	private JButton partitioningProcess;
	/**
	 * The order sets the combo box order, and the first entry becomes the initial language.
	 */
	private static String[] lg = {"en", "fr", "nl", "de"};
	private JComboBox bxlg;
    // Two radio buttons
	private JRadioButton pap;
	private JRadioButton app;
	private JTextField sizeTarget;
	private JTextField sizeSource;
	/**
	 * This directory is shared by every file and folder chooser, so each dialog opens where the
	 * previous one was left. While it is null, JFileChooser opens in the user's default directory.
	 */
	private File currentDirectory= null;
	/**
	 * This default must match the button that starts selected. pap.setSelected(true) does not fire
	 * an ActionListener, so MethodAction never runs for the initial choice and this value is what
	 * gets used.
	 */
	private static String method="pap";
	private static String lang;
	public JFrame getFrame(){
		return frame;
	}

	/**
	 * This builds and shows the whole window. It returns once the frame is visible, and all later
	 * work happens in the listeners.
	 */
	public TaxoPartGUI() throws Exception {
		frame = new JFrame("TaxoPart");


		// Source Ontology
		JLabel sourceOntologyLabel = new JLabel("Source Ontology");
		this.file1 = new JTextField(20);
		// In a BoxLayout the maximum size stops the field from stretching when the columns are
		// laid out. The same 330x30 cap is used for every path field.
		this.file1.setMaximumSize(new Dimension(330, 30));
		// Open Button
		openSource = new JButton();
		openSource.setMaximumSize(new Dimension(40, 30));
		openSource.setIcon(new ImageIcon(getClass().getResource("images/folder-explorer.png")));
		openSource.addActionListener(new OpenSourceAction());

		// Target Ontology
		JLabel targetOntologyLabel = new JLabel("Target Ontology");
		this.file2 = new JTextField(20);
		this.file2.setMaximumSize(new Dimension(330, 30));
		// Open Button
		openTarget = new JButton();
		openTarget.setMaximumSize(new Dimension(40, 30));
		openTarget.setIcon(new ImageIcon(getClass().getResource("images/folder-explorer.png")));
		openTarget.addActionListener(new OpenTargetAction());

		// Checkbox for label file
		usefile1Label = new JCheckBox("Source labels");
		usefile1Label.addItemListener(new Label1CheckListener());
		// The checkbox starts unchecked, so no item event fires. Because of that, the paired field
		// and button are disabled explicitly just below.
		usefile1Label.setSelected(false);
		this.file1Label = new JTextField(20);
		this.file1Label.setMaximumSize(new Dimension(330, 30));
		this.file1Label.setEnabled(false);
		// Open Button
		openSourceLabel = new JButton();
		openSourceLabel.setMaximumSize(new Dimension(40, 30));
		openSourceLabel.setIcon(new ImageIcon(getClass().getResource("images/folder-explorer.png")));
		openSourceLabel.addActionListener(new OpenSourceLabelAction());
		openSourceLabel.setEnabled(false);

		usefile2Label = new JCheckBox("Target labels");
		usefile2Label.addItemListener(new Label2CheckListener());
		usefile2Label.setSelected(false);
		this.file2Label = new JTextField(20);
		this.file2Label.setMaximumSize(new Dimension(330, 30));
		this.file2Label.setEnabled(false);
		// Open Button
		openTargetLabel = new JButton();
		openTargetLabel.setMaximumSize(new Dimension(40, 30));
		openTargetLabel.setIcon(new ImageIcon(getClass().getResource("images/folder-explorer.png")));
		openTargetLabel.addActionListener(new OpenTargetLabelAction());
		openTargetLabel.setEnabled(false);

		// Checkbox for target Folder
		useTargFolderButton = new JCheckBox("Target Folder");
		useTargFolderButton.addItemListener(new TargCheckListener());
		// No item event fires here either, since the box is already unchecked. targfolder and
		// targetFolder are disabled by hand to match.
		useTargFolderButton.setSelected(false);
		this.targfolder = new JTextField(20);
		this.targfolder.setMaximumSize(new Dimension(330, 30));
		this.targfolder.setEnabled(false);
		// Open Button
		targetFolder = new JButton();
		targetFolder.setMaximumSize(new Dimension(40, 30));
		targetFolder.setIcon(new ImageIcon(getClass().getResource("images/folder-explorer.png")));
		targetFolder.addActionListener(new TargetFolderAction());
		targetFolder.setEnabled(false);

		//Checkbox for Reference Mappings
		useRefMapFileButton = new JCheckBox("Reference Alignments");
		useRefMapFileButton.addItemListener(new RefMapCheckListener());
		useRefMapFileButton.setSelected(false);
		this.reffile = new JTextField(20);
		this.reffile.setMaximumSize(new Dimension(330, 30));
		this.reffile.setEnabled(false);
		// Open Button
		openrefMap = new JButton();
		openrefMap .setMaximumSize(new Dimension(40, 30));
		openrefMap .setIcon(new ImageIcon(getClass().getResource("images/folder-explorer.png")));
		openrefMap .addActionListener(new RefMappingAction());
		openrefMap .setEnabled(false);

		// Output Folder
		JLabel outputFolderLabel = new JLabel("Output Folder");
		this.outfolder = new JTextField(20);
		this.outfolder.setMaximumSize(new Dimension(330, 30));
		// Open Button
		outputFolder = new JButton();
		outputFolder .setMaximumSize(new Dimension(40, 30));
		outputFolder .setIcon(new ImageIcon(getClass().getResource("images/folder-explorer.png")));
		outputFolder .addActionListener(new OutputFolderAction());


		// Source Language
		JLabel languageLabel = new JLabel("Language");
		bxlg = new JComboBox();
		// The listener is registered before the items are added on purpose. Adding the first item
		// to the empty combo box selects it and fires an action event, so lang becomes "en"
		// without user input. If the listener were added after the loop, lang would stay null
		// until the user picks a language.
		bxlg.addActionListener(new LangAction());
		bxlg.setMaximumSize(new Dimension(50, 30));
		for (int i=0; i<lg.length;i++){
			bxlg.addItem(lg[i]);		
		}

		caseYago = new JCheckBox("(Special case : Yago Ontology)");

		// Source's Panel
		// Labels'panel sourcebox
		JPanel labelsPanel=new javax.swing.JPanel();
		labelsPanel.setLayout(new BoxLayout(labelsPanel, javax.swing.BoxLayout.PAGE_AXIS));
		labelsPanel.add(sourceOntologyLabel);
		// The gap heights differ per column (26 here, 15 for fields, 10 for buttons) so that
		// labels, fields and buttons line up row by row side by side. Changing one column's
		// spacing shifts its rows out of line with the others.
		labelsPanel.add(Box.createRigidArea(new Dimension(0,26)));
		labelsPanel.add(targetOntologyLabel);
		labelsPanel.add(Box.createRigidArea(new Dimension(0,26)));
		labelsPanel.add(useTargFolderButton);
		labelsPanel.add(Box.createRigidArea(new Dimension(0,26)));
		labelsPanel.add(useRefMapFileButton);
		labelsPanel.add(Box.createRigidArea(new Dimension(0,26)));
		labelsPanel.add(outputFolderLabel);
		//Files'panel
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new BoxLayout(fieldsPanel, javax.swing.BoxLayout.PAGE_AXIS));
		fieldsPanel.add(file1);
		fieldsPanel.add(Box.createRigidArea(new Dimension(0,15)));
		fieldsPanel.add(file2);
		fieldsPanel.add(Box.createRigidArea(new Dimension(0,15)));
		fieldsPanel.add(targfolder);
		fieldsPanel.add(Box.createRigidArea(new Dimension(0,15)));
		fieldsPanel.add(reffile);
		fieldsPanel.add(Box.createRigidArea(new Dimension(0,15)));		
		fieldsPanel.add(outfolder);
		//Buttons'panel 
		JPanel buttonsPanel=new javax.swing.JPanel();
		buttonsPanel.setLayout(new BoxLayout(buttonsPanel, javax.swing.BoxLayout.PAGE_AXIS));
		buttonsPanel.add(openSource);
		buttonsPanel.add(Box.createRigidArea(new Dimension(0,10)));
		buttonsPanel.add(openTarget);
		buttonsPanel.add(Box.createRigidArea(new Dimension(0,10)));
		buttonsPanel.add(targetFolder);
		buttonsPanel.add(Box.createRigidArea(new Dimension(0,10)));
		buttonsPanel.add(openrefMap);
		buttonsPanel.add(Box.createRigidArea(new Dimension(0,10)));
		buttonsPanel.add(outputFolder);
		buttonsPanel.add(Box.createRigidArea(new Dimension(0,25)));



		//Coefficient size

		useCoeffMaxSize = new JCheckBox( "Coefficient for the maximum size");
		useCoeffMaxSize.addItemListener( new CoeffsizeCheckListener());
		// No item event fires, because the box is already unchecked. coeffMaxSize is disabled
		// explicitly below to match.
		useCoeffMaxSize.setSelected( false );
		coeffMaxSize = new JTextField();
		coeffMaxSize.setMaximumSize(new Dimension(50, 30));
		coeffMaxSize.setColumns( 2 );
		coeffMaxSize.setText( "0" );
		coeffMaxSize.setEnabled(false);



		//Labels'Panel
		JPanel labelCheckPanel=new javax.swing.JPanel();
		labelCheckPanel.setLayout(new BoxLayout(labelCheckPanel, javax.swing.BoxLayout.PAGE_AXIS));
		labelCheckPanel.add(usefile1Label);
		labelCheckPanel.add(Box.createRigidArea(new Dimension(0,20)));
		labelCheckPanel.add(usefile2Label);
		//Labels'Panel
		JPanel labelFieldsPanel = new JPanel();
		labelFieldsPanel.setLayout(new BoxLayout(labelFieldsPanel, javax.swing.BoxLayout.PAGE_AXIS));
		labelFieldsPanel.add(file1Label);
		labelFieldsPanel.add(Box.createRigidArea(new Dimension(0,15)));
		labelFieldsPanel.add(file2Label);
		//Buttons'LabelPanel 
		JPanel labelButtonsPanel=new javax.swing.JPanel();
		labelButtonsPanel.setLayout(new BoxLayout(labelButtonsPanel, javax.swing.BoxLayout.PAGE_AXIS));
		labelButtonsPanel.add(Box.createRigidArea(new Dimension(0,10)));
		labelButtonsPanel.add(openSourceLabel);
		labelButtonsPanel.add(Box.createRigidArea(new Dimension(0,10)));
		labelButtonsPanel.add(openTargetLabel);
		labelButtonsPanel.add(Box.createRigidArea(new Dimension(0,25)));

		// Global Ontology's panel
		JPanel ontologyRowPanel = new JPanel();
		ontologyRowPanel.setLayout(new BoxLayout(ontologyRowPanel, BoxLayout.LINE_AXIS));

		// Add column of labels
		ontologyRowPanel.add(labelsPanel);
		// Add a gap between the column of labels and the files
		ontologyRowPanel.add(Box.createRigidArea(new Dimension(15, 0)));
		// Add the column of files
		ontologyRowPanel.add(fieldsPanel);
		// Add a gap between a column of fields and the buttons
		ontologyRowPanel.add(Box.createRigidArea(new Dimension(15, 0)));
		// Add the column of buttons
		ontologyRowPanel.add(buttonsPanel);
		// Add another gap
		ontologyRowPanel.add(Box.createRigidArea(new Dimension(15, 0)));
		// Add the column of label checkbox
		ontologyRowPanel.add(labelCheckPanel);
		// Add a gap between two columns
		ontologyRowPanel.add(Box.createRigidArea(new Dimension(15, 0)));
		// Add the column of the ontology's labels
		ontologyRowPanel.add(labelFieldsPanel);
		// Add gap again
		ontologyRowPanel.add(Box.createRigidArea(new Dimension(15, 0)));
		// Add the column of buttons for the ontology's labels
		ontologyRowPanel.add(labelButtonsPanel);

		JPanel languagePanel = new JPanel();
		languagePanel.setLayout(new BoxLayout(languagePanel, BoxLayout.LINE_AXIS));
		languagePanel.add(languageLabel);
		languagePanel.add(Box.createHorizontalStrut(15));
		languagePanel.add(bxlg);
		// The trailing glue keeps the components on the left
		languagePanel.add(Box.createHorizontalGlue());

		JPanel yagoPanel = new JPanel();
		yagoPanel.setLayout(new BoxLayout(yagoPanel, BoxLayout.LINE_AXIS));
		yagoPanel.add(caseYago);
		// The trailing glue keeps the checkbox on the left
		yagoPanel.add(Box.createHorizontalGlue());

		JPanel ontologiesPanel=new javax.swing.JPanel();		
		ontologiesPanel.setLayout(new BoxLayout(ontologiesPanel, javax.swing.BoxLayout.PAGE_AXIS));
		ontologiesPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Ontologies"), BorderFactory.createEmptyBorder(20,20,20,20)));
		ontologiesPanel.add(ontologyRowPanel);
		ontologiesPanel.add(Box.createVerticalStrut(20));
		ontologiesPanel.add(languagePanel);
		ontologiesPanel.add(Box.createVerticalStrut(20));
		ontologiesPanel.add(yagoPanel);


		//Block size
		JLabel targetBlocksLabel = new JLabel("Target Blocks");
		sizeTarget = new JTextField();
		sizeTarget.setMaximumSize(new Dimension(50, 30));
		sizeTarget.setColumns( 6 );
		sizeTarget.setText( "0" );
		// Both block-size fields share the same digit filter. Their "0" defaults are passed to
		// TaxoPartProcess as text.
		sizeTarget.addKeyListener(new KeyValid());


		JLabel sourceBlocksLabel = new JLabel("Source Blocks");
		sizeSource = new JTextField();
		sizeSource.setMaximumSize(new Dimension(50, 30));
		sizeSource.setColumns( 6 );
		sizeSource.setText( "0" );
		sizeSource.addKeyListener(new KeyValid());



		JPanel blocksPanel = new JPanel();
		blocksPanel.setLayout(new BoxLayout(blocksPanel, BoxLayout.LINE_AXIS));
		blocksPanel.add(targetBlocksLabel);
		blocksPanel.add(Box.createHorizontalStrut(10));
		blocksPanel.add(sizeTarget);
		blocksPanel.add(Box.createHorizontalStrut(10));
		blocksPanel.add(sourceBlocksLabel);
		blocksPanel.add(Box.createHorizontalStrut(10));
		blocksPanel.add(sizeSource);

		JPanel coeffPanel = new JPanel();
		coeffPanel.setLayout(new BoxLayout(coeffPanel, BoxLayout.LINE_AXIS));
		coeffPanel.add(useCoeffMaxSize);
		coeffPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		coeffPanel.add(coeffMaxSize);
		// The trailing glue keeps the components on the left
		coeffPanel.add(Box.createHorizontalGlue());

		JPanel maxSizePanel=new javax.swing.JPanel();
		maxSizePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Max size of Generated Blocks"), BorderFactory.createEmptyBorder(20,20,20,20)));
		maxSizePanel.setLayout(new BoxLayout(maxSizePanel, javax.swing.BoxLayout.PAGE_AXIS));
		maxSizePanel.add(blocksPanel);
		maxSizePanel.add(Box.createVerticalStrut(20));
		maxSizePanel.add(coeffPanel);



		//Create the radio buttons.
		pap = new JRadioButton("PAP");
		pap.setActionCommand("pap");
		pap.addActionListener(new MethodAction());
		pap.setSelected(true);		
		
		app = new JRadioButton("APP");
		app.setActionCommand("app");
		app.addActionListener(new MethodAction());



		//Group the radio buttons.
		ButtonGroup methodgroup = new ButtonGroup();
		// Grouping the buttons makes them mutually exclusive, so method always holds exactly one
		// of the two commands.
		methodgroup.add(pap);
		methodgroup.add(app);

		//Create a panel to hold the radio buttons.
		JPanel methodPanel = new JPanel();
		methodPanel.setLayout(new GridLayout(2, 1));
		methodPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Partitioning Methods"), BorderFactory.createEmptyBorder(10,10,10,10)));
		methodPanel.add(pap);
		methodPanel.add(app);

		// The partitioning Process
		partitioningProcess = new JButton( "Start Partitioning" );
		partitioningProcess .setMaximumSize(new Dimension(160, 30));
		partitioningProcess.addActionListener(new PartitioningProcess());

		JPanel startPanel = new JPanel();
		startPanel.setLayout(new BoxLayout(startPanel, BoxLayout.LINE_AXIS));
		startPanel.add(partitioningProcess);


		frame.addWindowListener(new PartitioningModuleListener());

		JPanel panel=new javax.swing.JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.add(ontologiesPanel);
		panel.add(Box.createVerticalStrut(10));
		panel.add(maxSizePanel);
		panel.add(Box.createVerticalStrut(10));
		panel.add(methodPanel);
		panel.add(Box.createVerticalStrut(20));
		panel.add(startPanel);
		panel.add(Box.createVerticalStrut(20));
		frame.getContentPane().add(panel);

		// pack() must come before the centring below, because the frame's size is only known after
		// packing.
		frame.pack();

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

		// This centres the frame on the screen. For example, a 1920x1080 screen and an 800x600
		// frame give a location of (560, 240).
		frame.setLocation((screen.width - frame.getSize().width) / 2, (screen.height - frame.getSize().height) / 2);

		// The layout relies on fixed maximum sizes and rigid gaps, so the window is locked at its
		// packed size.
		frame.setResizable(false);
		frame.setVisible(true);

	}



	// --------------------------------
	// ---- OpenSourceAction class  --
	// -----------------------------
	private class OpenSourceAction implements ActionListener {

		// Lets the user choose a file and stores its path.
		public void actionPerformed(ActionEvent ae) {

			// Open the file chooser.
			JFileChooser fc = new JFileChooser(currentDirectory);
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

			//Set a filter for the file type.
			final FileNameExtensionFilter owlFilter = new FileNameExtensionFilter(
					"Ontology File",
					"owl", "rdf", "rdfs");

			fc.addChoosableFileFilter(owlFilter);
			// This removes the "All Files" option, so only the ontology extensions can be picked.
			fc.setAcceptAllFileFilterUsed(false);

			// Actually open the dialog. This method call will *block*
			// until the dialog is closed.
			int retval = fc.showOpenDialog(frame);

			// Selected OK, store the chosen path.
			if (retval == JFileChooser.APPROVE_OPTION) {
				file1.setText(fc.getSelectedFile().getAbsolutePath());
				// Remember the directory the dialog ended in, not the selected file, for the next
				// chooser.
				currentDirectory= fc.getCurrentDirectory();

			}
		}
	}
	// -------------------------------
	// ---- OpenTargetAction class  --
	// -------------------------------
	private class OpenTargetAction implements ActionListener {

		// Lets the user choose a file and stores its path.
		public void actionPerformed(ActionEvent ae) {

			// Open the file chooser.
			JFileChooser fc = new JFileChooser(currentDirectory);
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

			//Set a filter for the file type.
			final FileNameExtensionFilter owlFilter = new FileNameExtensionFilter(
					"Ontology File",
					"owl", "rdf", "rdfs");

			fc.addChoosableFileFilter(owlFilter);
			fc.setAcceptAllFileFilterUsed(false);

			// Actually open the dialog. This method call will *block*
			// until the dialog is closed.
			int retval = fc.showOpenDialog(frame);

			// Selected OK, store the chosen path.
			if (retval == JFileChooser.APPROVE_OPTION) {
				file2.setText(fc.getSelectedFile().getAbsolutePath());
				currentDirectory= fc.getCurrentDirectory();

			}
		}
	}

	// --------------------------------------
	// ---- OpenSourceLabelAction class  --
	// --------------------------------------
	private class OpenSourceLabelAction implements ActionListener {

		// Lets the user choose a file and stores its path.
		public void actionPerformed(ActionEvent ae) {

			// Open the file chooser.
			JFileChooser fc = new JFileChooser(currentDirectory);
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

			//Set a filter for the file type.
			final FileNameExtensionFilter owlFilter = new FileNameExtensionFilter(
					"Ontology File",
					"owl", "rdf", "rdfs");

			fc.addChoosableFileFilter(owlFilter);
			fc.setAcceptAllFileFilterUsed(false);

			// Actually open the dialog. This method call will *block*
			// until the dialog is closed.
			int retval = fc.showOpenDialog(frame);

			// Selected OK, store the chosen path.
			if (retval == JFileChooser.APPROVE_OPTION) {
				file1Label.setText(fc.getSelectedFile().getAbsolutePath());
				currentDirectory= fc.getCurrentDirectory();

			}
		}
	}


	// --------------------------------------
	// ---- OpenTargetLabelAction class  --
	// --------------------------------------
	private class OpenTargetLabelAction implements ActionListener {

		// Lets the user choose a file and stores its path.
		public void actionPerformed(ActionEvent ae) {

			// Open the file chooser.
			JFileChooser fc = new JFileChooser(currentDirectory);
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

			//Set a filter for the file type.
			final FileNameExtensionFilter owlFilter = new FileNameExtensionFilter(
					"Ontology File",
					"owl", "rdf", "rdfs");

			fc.addChoosableFileFilter(owlFilter);
			fc.setAcceptAllFileFilterUsed(false);

			// Actually open the dialog. This method call will *block*
			// until the dialog is closed.
			int retval = fc.showOpenDialog(frame);

			// Selected OK, store the chosen path.
			if (retval == JFileChooser.APPROVE_OPTION) {
				file2Label.setText(fc.getSelectedFile().getAbsolutePath());
				currentDirectory= fc.getCurrentDirectory();

			}
		}
	}


	// --------------------------------------
	// ---- TargetFolderAction class  --
	// --------------------------------------
	private class TargetFolderAction implements ActionListener {

		// Lets the user choose a folder and stores its path.
		public void actionPerformed(ActionEvent ae) {

			// Open the file chooser.
			JFileChooser fc = new JFileChooser(currentDirectory);
			// Only a directory can be chosen here, so no extension filter is set.
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

			// Actually open the dialog. This method call will *block*
			// until the dialog is closed.
			int retval = fc.showOpenDialog(frame);

			// Selected OK, store the chosen path.
			if (retval == JFileChooser.APPROVE_OPTION) {
				targfolder.setText(fc.getSelectedFile().getAbsolutePath());
				currentDirectory= fc.getCurrentDirectory();

			}
		}
	}

	// --------------------------------------
	// ---- RefMappingAction class       --
	// --------------------------------------
	private class RefMappingAction implements ActionListener {

		// Lets the user choose a file and stores its path.
		public void actionPerformed(ActionEvent ae) {

			// Open the file chooser.
			JFileChooser fc = new JFileChooser(currentDirectory);
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

			//Set a filter for the file type.
			final FileNameExtensionFilter owlFilter = new FileNameExtensionFilter(
					"Rdf File",
					"rdf");

			fc.addChoosableFileFilter(owlFilter);
			fc.setAcceptAllFileFilterUsed(false);

			// Actually open the dialog. This method call will *block*
			// until the dialog is closed.
			int retval = fc.showOpenDialog(frame);

			// Selected OK, store the chosen path.
			if (retval == JFileChooser.APPROVE_OPTION) {
				reffile.setText(fc.getSelectedFile().getAbsolutePath());
				currentDirectory= fc.getCurrentDirectory();

			}
		}
	}


	// -------------------------------
	// ---- OutputFolderAction class--
	// -------------------------------
	private class OutputFolderAction implements ActionListener {

		// Lets the user choose a folder and stores its path.
		public void actionPerformed(ActionEvent ae) {

			// Open the file chooser.
			JFileChooser fc = new JFileChooser(currentDirectory);
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

			// Actually open the dialog. This method call will *block*
			// until the dialog is closed.
			int retval = fc.showOpenDialog(frame);

			// Selected OK, store the chosen path.
			if (retval == JFileChooser.APPROVE_OPTION) {
				outfolder.setText(fc.getSelectedFile().getAbsolutePath());
				currentDirectory= fc.getCurrentDirectory();

			}
		}
	}

	// --------------------------------------
	// ---- TargCheckListener class  --
	// --------------------------------------
	private class TargCheckListener implements ItemListener {
		// This method is called when the checkbox is changed
		public void itemStateChanged(ItemEvent e) {

			// Choosing a target folder replaces the single target ontology. The target file, its
			// labels and the target block size are all turned off while the box is checked.
			// Unchecking turns them back on.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				file2.setEnabled(false);
				openTarget.setEnabled(false);
				targfolder.setEnabled(true);
				targetFolder.setEnabled(true);
				usefile2Label.setEnabled(false);
				file2Label.setEditable(false);
				openTargetLabel.setEnabled(false);
				sizeTarget.setEnabled(false);
			}

			else if (e.getStateChange() == ItemEvent.DESELECTED) {
				file2.setEnabled(true);
				openTarget.setEnabled(true);
				targfolder.setEnabled(false);
				targetFolder.setEnabled(false);
				usefile2Label.setEnabled(true);
				// file2Label and its button follow usefile2Label again.
				file2Label.setEditable(true);
				file2Label.setEnabled(usefile2Label.isSelected());
				openTargetLabel.setEnabled(usefile2Label.isSelected());
				sizeTarget.setEnabled(true);
			}
		}
	}
	// --------------------------------------
	// ---- Label1CheckListener class  --
	// --------------------------------------
	private class Label1CheckListener implements ItemListener {
		// This method is called when the checkbox is changed
		public void itemStateChanged(ItemEvent e) {

			if (e.getStateChange() == ItemEvent.SELECTED) {
				file1Label.setEnabled(true);
				openSourceLabel.setEnabled(true);
			}

			else if (e.getStateChange() == ItemEvent.DESELECTED) {
				file1Label.setEnabled(false);
				openSourceLabel.setEnabled(false);
			}
		}
	}
	// --------------------------------------
	// ---- Label2CheckListener class  --
	// --------------------------------------
	private class Label2CheckListener implements ItemListener {
		// This method is called when the checkbox is changed
		public void itemStateChanged(ItemEvent e) {

			if (e.getStateChange() == ItemEvent.SELECTED) {
				file2Label.setEnabled(true);
				openTargetLabel.setEnabled(true);
			}

			else if (e.getStateChange() == ItemEvent.DESELECTED) {
				file2Label.setEnabled(false);
				openTargetLabel.setEnabled(false);
			}
		}
	}

	// ---------------------------------------
	// ---- RefMapCheckListener class  --
	// --------------------------------------
	private class RefMapCheckListener implements ItemListener {
		// This method is called when the checkbox is changed
		public void itemStateChanged(ItemEvent e) {

			if (e.getStateChange() == ItemEvent.SELECTED) {
				reffile.setEnabled(true);
				openrefMap.setEnabled(true);
			}

			else if (e.getStateChange() == ItemEvent.DESELECTED) {
				reffile.setEnabled(false);
				openrefMap.setEnabled(false);
			}
		}
	}

	// --------------------------------------
	// ---- LangAction class       --
	// --------------------------------------
	private class LangAction implements ActionListener {

		// This method is called when the combo box selection changes.
		public void actionPerformed(ActionEvent e) {
		JComboBox cb = (JComboBox)e.getSource();
		// lang is static, so it is shared by every instance of this class.
		lang = cb.getSelectedItem().toString();
		}

	}

	// --------------------------------------
	// ---- CoeffsizeCheckListener class  --
	// --------------------------------------
	private class CoeffsizeCheckListener implements ItemListener {
		// This method is called when the checkbox is changed
		public void itemStateChanged( ItemEvent e ){

			if ( e.getStateChange() == ItemEvent.SELECTED  ){
				coeffMaxSize.setEnabled( true );

			} else if ( e.getStateChange() == ItemEvent.DESELECTED  ){
				coeffMaxSize.setEnabled( false );

			}
		}
	}

	// -------------------------------
	// ---- MethodAction class--
	// -------------------------------
	private class MethodAction implements ActionListener {

		// Stores the selected partitioning method.
		public void actionPerformed(ActionEvent e) {
			// The action command is "pap" or "app", as set on the radio buttons.
			method = e.getActionCommand();
			
		}
	}

	// -------------------------------
	// ---- PartitioningProcess class--
	// -------------------------------
	private class PartitioningProcess implements ActionListener {                
		public void actionPerformed(ActionEvent ae) {
			String sourceFile = file1.getText();
			String targetFile = file2.getText();
			String outFolder = outfolder.getText();
			String maxSizeS = sizeSource.getText();
			String maxSizeT = sizeTarget.getText();
			// The coefficient text is passed only when useCoeffMaxSize is checked; otherwise "0",
			// which turns the coefficient off.
			String coeffSize = "0";
			if ( useCoeffMaxSize.isSelected() ){
				coeffSize = coeffMaxSize.getText();
			}
			// This copies the static lang, which LangAction keeps in sync with the combo box.
			// Nothing is read from bxlg directly here.
			String language = lang;

			// Each optional input is paired with a flag. When its checkbox is unchecked, the flag
			// stays false and the path stays null. When it is checked, the field text is passed as
			// is, even if empty.
			boolean useTargetfolder = false;
			String targetFolder = null;
			if ( useTargFolderButton.isSelected() ){
				useTargetfolder = true;
				targetFolder = targfolder.getText();
			}

			String refMapp = null;
			if ( useRefMapFileButton.isSelected() ){
				refMapp = reffile.getText();
			}


			boolean useSourceLabel = false;
			String sourceLabelOnt = null;
			if ( usefile1Label.isSelected() ){
				useSourceLabel = true;
				sourceLabelOnt = file1Label.getText();	
			}

			boolean useTargetLabel = false;
			String targetLabelOnt = null;
			if ( usefile2Label.isSelected() ){
				useTargetLabel = true;
				targetLabelOnt = file2Label.getText();	
			}
			
			// methodCode is 1 for "pap" and 2 for "app". Any other value of method keeps the
			// default of 1.
			int methodCode = 1;
			if(method=="pap"){
				methodCode = 1;
			}
			else if(method=="app"){
				methodCode = 2;
			}
			

			boolean isYago = false;
			if ( caseYago.isSelected() ){
				isYago = true;
			}
			
			// TaxoPartProcess runs synchronously inside this button handler. The success dialog,
			// with its runtime, appears only after it returns. Any exception it throws is printed
			// to standard output and its message is shown in an error dialog instead.
			try{
				TaxoPartProcess partitioning = new TaxoPartProcess(sourceFile, targetFile, maxSizeS, maxSizeT, coeffSize, 
						outFolder, sourceLabelOnt, targetLabelOnt, targetFolder, refMapp, language, methodCode, useSourceLabel, useTargetLabel, useTargetfolder, isYago, true);

			
			//Success Message
			JOptionPane.showMessageDialog(frame,
				    "Partitioning done successfully (Runtime = " + partitioning.runtime + " second(s))",
				    "Information",
				    JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception e) {
				System.out.println(e.toString());
				
				//Error Message
				JOptionPane.showMessageDialog(frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			
			}
		

		}
	}

	// --------------------------------
	// ---- KeyValid class --
	// -------------------------------
	// Check if inserted value is a digit
	private class KeyValid implements KeyListener {
		@Override
		public void keyTyped(KeyEvent e) {
			char c =e.getKeyChar();
			// Only typed characters reach keyTyped, so this filter sees keystrokes one at a time.
			// Digits, backspace, delete and '.' are let through, so decimal sizes such as "2.5"
			// can be typed. Any other character beeps and is consumed before it reaches the field.
			if(!(Character.isDigit(c) ||(c == KeyEvent.VK_BACK_SPACE) || c == KeyEvent.VK_DELETE || c== '.')){
				frame.getToolkit().beep();
				e.consume();
			}
		}

		public void keyReleased(KeyEvent e) {
		}

		public void keyPressed(KeyEvent e) {
		}
	}

	// -------------------------------
	// ---- PartitioningModuleListener class--
	// -------------------------------
	private class PartitioningModuleListener extends WindowAdapter {
		public void windowClosing(WindowEvent event) {
			// A JFrame's default close operation only hides the window. Without this call, closing
			// the frame would leave the JVM running.
			System.exit(0);
		}
	}

	public static void main(String[] args) throws Exception {
		// The constructor shows the frame itself, so the instance does not need to be kept.
		new TaxoPartGUI();
	}
}
