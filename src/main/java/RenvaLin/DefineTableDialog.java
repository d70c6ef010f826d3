/*
 * Modal dialog that lets the user pick a schema-creation procedure, fill in its parameters in a
 * table and run it. Callers register procedures with addProcedure and a Visitor with setListener
 * before calling showDialog. Choosing a combo entry rebuilds the ColumnSpec list and the table
 * model, and Create gathers the values into an ElementInfo named after the procedure. A nested
 * ProgressDialog runs the Visitor on a background thread, tracks a WorkerState under a lock and
 * queues its status changes onto the event thread. The nested Bundle holds the Japanese strings
 * and falls back to the English key.
 */
package RenvaLin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DefineTableDialog extends JDialog implements ActionListener, ListSelectionListener {
    private JFrame frame;
    private JButton createButton;
    private JButton closeButton;
    private JComboBox<ProcedureInfo2> procedureCombo;
    private JLabel descriptionLabel;
    private JTable parameterTable;
    private JLabel nameLabel;
    private WrappedTextArea helpArea;
    private Font labelFont = new JLabel().getFont();

    private ProgressDialog progressDialog;
    /**
     * Filled by addProcedure, and showDialog copies them into the combo, so they must be added
     * before it is called.
     */
    private ArrayList<ProcedureInfo2> procedures;
    /**
     * Set by loadProcedure from the current combo entry; submitTable refuses to run while this or
     * parameters is null.
     */
    private ProcedureInfo2 selectedProcedure;
    private ArrayList<ColumnSpec> parameters;

    public DefineTableDialog(JFrame parent) {
        super(parent, Bundle.translate("Define New Table"), true);
        this.frame = parent;
        this.buildLayout();
        // Created once and reused for every Create press.
        this.progressDialog = new ProgressDialog(this.frame);
        this.procedures = new ArrayList();
    }

    public void showDialog() {
        // With no procedures registered, only a notice is shown and the dialog never opens.
        if (this.procedures.size() > 0) {
            Iterator iterator = this.procedures.iterator();

            while(iterator.hasNext()) {
                ProcedureInfo2 procedure = (ProcedureInfo2)iterator.next();
                this.procedureCombo.addItem(procedure);
            }

            // The listener is attached only after the items are added, and the setSelectedIndex
            // call below then fires an action event that runs loadProcedure for the first entry,
            // so the table is filled before the dialog appears.
            this.procedureCombo.addActionListener(this);
            if (this.procedureCombo.getItemCount() > 0) {
                this.procedureCombo.setSelectedIndex(0);
            }

            this.setLocationRelativeTo(this.frame);
            // The dialog is modal, so this call blocks until it is disposed.
            this.setVisible(true);
        } else {
            JOptionPane.showMessageDialog(this, Messages.translate("No procedure to create the schema was found."));
        }

    }

    public void addProcedure(ProcedureInfo2 procedure) {
        this.procedures.add(procedure);
    }

    public void setListener(Visitor listener) {
        // The Visitor does the actual definition; the ProgressDialog calls it with the request on
        // its worker thread.
        this.progressDialog.setListener(listener);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == this.procedureCombo) {
            this.loadProcedure();
        } else if (event.getSource() == this.closeButton) {
            this.dispose();
        } else if (event.getSource() == this.createButton) {
            if (this.parameterTable.isEditing()) {
                // Stopping the active cell editor commits text the user is still typing to the
                // model before submitTable reads the values.
                this.parameterTable.getCellEditor().stopCellEditing();
            }
            this.parameterTable.clearSelection();
            this.submitTable();
        }

    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        int selectedRow = this.parameterTable.getSelectedRow();
        // Shows the selected parameter's display name and its format text in the help panel; a
        // cleared selection (row -1) leaves the last help text in place.
        if (selectedRow >= 0) {
            ColumnSpec parameter = ((ParameterTableModel)this.parameterTable.getModel()).getRowAt(selectedRow);
            this.nameLabel.setText(parameter.getDisplayName());
            this.helpArea.setText(parameter.getFormat());
        }

    }

    private void submitTable() {
        // Turns each ColumnSpec into a name-to-text entry. A Boolean becomes "True" or "False",
        // and a required parameter with empty text is left out and blocks the run. For example, a
        // boolean set to true yields "True", while a required text field left empty shows the
        // required-parameters message and starts no worker.
        if (this.selectedProcedure != null && this.parameters != null) {
            HashMap values = new HashMap();
            boolean missingRequired = false;

            for (ColumnSpec parameter : this.parameters) {
                String name = parameter.getName();
                Object value = parameter.getValue();
                String text;
                if (value == null) {
                    text = null;
                } else if (parameter.getValueClass() == Boolean.TYPE) {
                    text = (Boolean)value ? "True" : "False";
                } else {
                    text = (String)value;
                    // An empty string is kept as is when the spec has a column name; otherwise
                    // null is sent.
                    if (StringUtil.isEmpty(parameter.getColumnName()) && StringUtil.isEmpty(text)) {
                        text = null;
                    }
                }

                if (parameter.isRequired() && StringUtil.isEmpty(text)) {
                    missingRequired = true;
                    parameter.getDisplayName();
                    continue;
                }

                values.put(name, text);
            }

            if (missingRequired) {
                JOptionPane.showMessageDialog(this, this.formatMessage(Bundle.translate("Please specify the required parameters.")));
            } else {
                ElementInfo request = new ElementInfo(this.selectedProcedure.getProcedureName(), values);
                this.progressDialog.setResult(request);
                // showProgress opens a modal dialog, so the check below runs only after the
                // progress dialog has been closed.
                this.progressDialog.showProgress();
                // An empty request is the same condition the worker treats as success, so this
                // dialog closes only after a successful run and otherwise stays open for another
                // try.
                if (request.isEmpty()) {
                    this.dispose();
                }
            }
        } else {
            JOptionPane.showMessageDialog(this, this.formatMessage(Bundle.translate("Please select a procedure.")));
        }
    }

    private void loadProcedure() {
        // Runs on every combo action event: it clears the help panel, rebuilds the parameter list
        // from the selected procedure and installs a new model, so values typed for an earlier
        // choice are discarded.
        Object selectedItem = this.procedureCombo.getSelectedItem();
        if (selectedItem != null) {
            this.selectedProcedure = (ProcedureInfo2)selectedItem;
            this.descriptionLabel.setText(this.selectedProcedure.getDescription());
            this.nameLabel.setText("");
            this.helpArea.setText("");
            int count = this.selectedProcedure.getParameterCount();
            this.parameters = new ArrayList();

            for(int index = 0; index < count; ++index) {
                // Parameters for which supportsParameterStreams is true get no row and are never
                // sent.
                if (!this.selectedProcedure.supportsParameterStreams(index)) {
                    String kind = this.selectedProcedure.getParameterDataType(index);
                    String name = this.selectedProcedure.getParameterName(index);
                    String displayName = this.selectedProcedure.getParameterDisplayName(index);
                    String dataType = this.selectedProcedure.getParameterDescription(index);
                    Class valueClass = String.class;
                    String[] allowedValues = this.selectedProcedure.getParameterAllowedValues(index);
                    String allowedText = "";
                    // Allowed values are shown comma-joined, e.g. {"A","B"} becomes "A,B"; a null
                    // or empty array gives an empty string.
                    if (allowedValues != null && allowedValues.length != 0) {
                        allowedText = String.join(",", allowedValues);
                    }

                    Object defaultValue = this.selectedProcedure.getParameterDefault(index);
                    boolean required = this.selectedProcedure.isParameterRequired(index);
                    // The kinds "bool" and "boolean", in any case, switch the cell to a primitive
                    // boolean and turn the default text into a flag: "TRUE" becomes true, and any
                    // other text becomes false.
                    if (StringUtil.equalsIgnoreCase(kind, "bool") || StringUtil.equalsIgnoreCase(kind, "boolean")) {
                        valueClass = Boolean.TYPE;
                        defaultValue = StringUtil.equalsIgnoreCase((String)defaultValue, "true");
                    }

                    ColumnSpec parameter = new ColumnSpec(name, displayName, dataType, valueClass, allowedText, defaultValue, required);
                    this.parameters.add(parameter);
                }
            }

            this.showParameters(this.parameters);
        }
    }

    private void showParameters(ArrayList<ColumnSpec> list) {
        // The new model wraps the same list object held in parameters, which submitTable later
        // reads.
        ParameterTableModel model = new ParameterTableModel(list);
        this.parameterTable.setModel(model);
        // Re-applies the look and feel across the dialog so the new model is shown; this also
        // re-runs WrappedTextArea.updateUI.
        SwingUtilities.updateComponentTreeUI(this);
    }

    private String formatMessage(String message) {
        // Escapes the text before wrapping it in HTML so characters like < show literally, turns
        // newlines into breaks and fixes the width at 300 pixels so JOptionPane wraps long
        // messages.
        return "<html><body><p style='width: 300px;'>" + StringUtil.escapeHtml(message).replace("\n", "<br />") + "</p></body></html>";
    }

    private void buildLayout() {
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel typePanel = new JPanel(new BorderLayout());
        typePanel.add(new JLabel(Bundle.translate("Table Schema Type")), "North");
        this.procedureCombo = new JComboBox();
        typePanel.add(this.procedureCombo, "Center");
        this.descriptionLabel = new JLabel(" Creates a schema file based on the specified report.");
        // Style 2 is Font.ITALIC.
        this.descriptionLabel.setFont(this.labelFont.deriveFont(2));
        typePanel.add(this.descriptionLabel, "South");
        mainPanel.add(typePanel, "North");
        JPanel parameterPanel = new JPanel(new BorderLayout());
        parameterPanel.setBorder(BorderFactory.createEmptyBorder(7, 2, 7, 2));
        parameterPanel.add(new JLabel(Bundle.translate("Please specify the parameters below to define a new table")), "North");
        LineBorder lineBorder = new LineBorder(Color.BLACK, 1);
        EmptyBorder emptyBorder = new EmptyBorder(3, 3, 3, 3);
        CompoundBorder compoundBorder = new CompoundBorder(lineBorder, emptyBorder);
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(compoundBorder);
        this.parameterTable = new JTable();
        this.parameterTable.setTableHeader(null);
        this.parameterTable.setGridColor(Color.lightGray);
        this.parameterTable.setColumnSelectionAllowed(true);
        this.parameterTable.setRowSelectionAllowed(true);
        // 0 is ListSelectionModel.SINGLE_SELECTION, so valueChanged sees at most one selected row.
        this.parameterTable.setSelectionMode(0);
        JTextField textField = new JTextField();
        // Only the value column (not the name column) can be edited
        DefaultCellEditor editor = new DefaultCellEditor(textField) {
            @Override
            public boolean isCellEditable(EventObject event) {
                DefineTableDialog.this.parameterTable.requestFocus();
                // When no column is selected (-1), nothing is edited either.
                return DefineTableDialog.this.parameterTable.getSelectedColumn() != 0 && DefineTableDialog.this.parameterTable.getSelectedColumn() != -1;
            }
        };
        // A single click starts editing instead of the default double click.
        editor.setClickCountToStart(1);
        this.parameterTable.setDefaultEditor(Object.class, editor);
        this.parameterTable.getSelectionModel().addListSelectionListener(this);
        tablePanel.add(this.parameterTable);
        parameterPanel.add(tablePanel, "Center");
        JPanel helpPanel = new JPanel(new BorderLayout());
        helpPanel.setBorder(new LineBorder(Color.BLACK, 1));
        this.nameLabel = new JLabel();
        // ORing in 1 (Font.BOLD) keeps the base style and adds bold for the parameter name.
        this.nameLabel.setFont(this.labelFont.deriveFont(this.labelFont.getStyle() | 1));
        helpPanel.add(this.nameLabel, "North");
        this.helpArea = new WrappedTextArea("");
        helpPanel.add(this.helpArea, "Center");
        helpPanel.setPreferredSize(new Dimension(350, 60));
        parameterPanel.add(helpPanel, "South");
        mainPanel.add(parameterPanel, "Center");
        // FlowLayout alignment 2 is RIGHT, so the buttons sit at the right edge.
        JPanel buttonPanel = new JPanel(new FlowLayout(2));
        this.createButton = new JButton(Bundle.translate("Create"));
        this.createButton.setPreferredSize(new Dimension(100, 30));
        this.createButton.addActionListener(this);
        buttonPanel.add(this.createButton);
        this.closeButton = new JButton(Bundle.translate("Close"));
        // 67 is the key code for C, matching the "(C)" in the Japanese label.
        this.closeButton.setMnemonic(67);
        this.closeButton.setPreferredSize(new Dimension(100, 30));
        this.closeButton.addActionListener(this);
        buttonPanel.add(this.closeButton);
        mainPanel.add(buttonPanel, "South");
        this.add(mainPanel);
        this.setSize(480, 500);
        this.setMinimumSize(new Dimension(480, 500));
        // 2 is DISPOSE_ON_CLOSE, so the window's close box disposes the dialog just as the Close
        // button does.
        this.setDefaultCloseOperation(2);
    }

    /**
     * Japanese message table keyed by the English text; translate passes this bundle, the key and
     * any arguments to Localizer.format.
     */
    static class Bundle implements MessageSource {
        public static Bundle instance = new Bundle();
        private Hashtable<String, String> data = null;

        protected Bundle() {
            this.data = new Hashtable();
            // Keys must match the English strings given to translate exactly, because lookup is a
            // plain Hashtable get. A key put twice keeps only its later value.
            this.data.put("Define New Table", "新規テーブルの定義");
            this.data.put("Table Schema Type", "テーブルスキーマタイプ");
            this.data.put("Please specify the parameters below to define a new table", "新しいテーブルを定義するには以下のパラメータを指定してください。");
            this.data.put("Create", "作成");
            this.data.put("Close", "閉じる(C)");
            this.data.put("A new table schema file was created successfully.", "新しいテーブルスキーマファイルが正常に作成されました。");
            this.data.put("The schema of the new table is available at: {0}.", "新しいテーブルスキーマの場所：{0}.");
            this.data.put("Connecting and getting table information from the server. Please wait ...", "サーバーに接続してテーブル情報を取得しています。しばらくお待ちください...");
            this.data.put("The new table was defined successfully.", "新しいテーブルが正常に定義されました。");
            this.data.put("The operation to define the new table was canceled. Please wait ...", "新しいテーブルを定義する操作がキャンセルされました。しばらくお待ちください...");
            this.data.put("Unknown error happened during the process to define the new table.", "新しいテーブルを定義するプロセス中に不明なエラーが発生しました。");
            this.data.put("Please select a procedure.", "手順を選択してください。");
            this.data.put("Please specify the required parameters.", "必要なパラメータを指定してください。");
            this.data.put("Unknown error happened during the process to define the new table.", "新しいテーブルの定義中に不明なエラーが発生しました。");
        }

        @Override
        public String getMessage(String language, String text) {
            String result = text;
            // Only a language equal to Localizer.JAPANESE, ignoring case, is looked up; any other
            // language, or a key with no entry, returns the text unchanged.
            if (language.equalsIgnoreCase(Localizer.JAPANESE)) {
                String translated = this.data.get(text);
                if (translated != null) {
                    result = translated;
                }
            }

            return result;
        }

        public static String translate(String text, Object... args) {
            return Localizer.format(Bundle.instance, text, args);
        }
    }

    /**
     * Phases of a ProgressDialog run: READY before starting or after an abort, WORKING while the
     * Visitor runs, ABORTING during a cancel, and FINISHED or ERROR once the Visitor returns.
     */
    enum WorkerState {
        WS_READY,
        WS_WORKING,
        WS_ABORTING,
        WS_FINISHED,
        WS_ERROR
    }

    /**
     * Read-only, word-wrapped text styled like a label, used for the parameter help.
     */
    class WrappedTextArea extends JTextArea {
        public WrappedTextArea(String text) {
            super(text);
            this.setRows(3);
        }

        @Override
        public void updateUI() {
            // updateUI runs from the JTextArea constructor and on each look-and-feel update.
            // Setting wrapping and label styling here keeps them in place after the
            // updateComponentTreeUI calls in showParameters.
            super.updateUI();
            this.setLineWrap(true);
            this.setWrapStyleWord(true);
            // Without a highlighter, selected text is not painted as highlighted.
            this.setHighlighter(null);
            this.setSelectedTextColor(Color.BLACK);
            this.setSelectionColor(Color.WHITE);
            this.setEditable(false);
            this.setBorder(UIManager.getBorder("Label.border"));
            this.setFont(UIManager.getFont("Label.font"));
            this.setBackground(UIManager.getColor("Label.background"));
            this.setForeground(UIManager.getColor("Label.foreground"));
        }
    }

    /**
     * Modal status window for one define run. It starts a worker thread and shows the text for the
     * current WorkerState; its single button cancels while working and closes the window
     * otherwise.
     */
    class ProgressDialog extends JDialog implements ActionListener {
        private final String workingText;
        private final String finishedText;
        private final String abortingText;
        private final String readyText;
        private final String errorText;
        private WorkerState state;
        private String errorMessage;
        private JFrame owner;
        private JLabel statusLabel;
        private JButton actionButton;
        /**
         * Guards state and worker between the worker thread and the event thread that handles
         * Cancel.
         */
        private final Object lock;
        /**
         * The thread whose outcome still counts; abort (through markReady) and markError set it to
         * null, and work drops its outcome when it is no longer the current thread.
         */
        private Thread worker;
        private Visitor listener;
        /**
         * The request built by submitTable; the worker treats isEmpty as success, and its prefix
         * supplies the error text.
         */
        private ElementInfo result;

        public ProgressDialog(JFrame parent) {
            super(parent, Bundle.translate("Define New Table"), true);
            this.workingText = Bundle.translate("Connecting and getting table information from the server. Please wait ...");
            this.finishedText = Bundle.translate("The new table was defined successfully.");
            this.abortingText = Bundle.translate("The operation to define the new table was canceled. Please wait ...");
            // The ready text is the same message as the working text.
            this.readyText = Bundle.translate("Connecting and getting table information from the server. Please wait ...");
            this.errorText = Bundle.translate("Unknown error happened during the process to define the new table.");
            this.lock = new Object();
            this.owner = parent;
            this.errorMessage = null;
            this.state = WorkerState.WS_READY;
            this.buildLayout();
        }

        public void setListener(Visitor listener) {
            this.listener = listener;
        }

        public void setResult(ElementInfo result) {
            // Must be called before showProgress; it also clears the error and returns the state
            // to READY, since the dialog is reused.
            this.result = result;
            this.errorMessage = null;
            this.state = WorkerState.WS_READY;
        }

        public void showProgress() {
            this.pack();
            this.setLocationRelativeTo(this.owner);
            // The worker starts before setVisible because setVisible on a modal dialog blocks
            // until dispose.
            this.startWorker();
            this.setVisible(true);
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // ABORTING has no case, so presses during a cancel do nothing; the button is also
            // disabled then.
            switch(this.state) {
                case WS_READY:
                    this.dispose();
                    break;
                case WS_WORKING:
                    this.abort();
                    break;
                case WS_FINISHED:
                case WS_ERROR:
                    this.dispose();
            }

        }

        private void startWorker() {
            this.worker = new Thread(() -> {
                this.work();
            });
            this.worker.start();
        }

        private void markWorking() {
            this.errorMessage = null;
            this.state = WorkerState.WS_WORKING;
            this.refreshUi();
        }

        private void markFinished() {
            this.errorMessage = null;
            this.state = WorkerState.WS_FINISHED;
            this.refreshUi();
        }

        private void markError() {
            this.worker = null;
            this.state = WorkerState.WS_ERROR;
            this.refreshUi();
        }

        private void markReady() {
            this.worker = null;
            this.state = WorkerState.WS_READY;
            this.refreshUi();
            this.dispose();
        }

        private void work() {
            synchronized(this.lock) {
                this.markWorking();
            }

            // The Visitor runs outside the lock so that abort can take the lock and interrupt
            // during the visit.
            if (this.listener != null && this.result != null) {
                this.listener.visit(this.result);
            }

            synchronized(this.lock) {
                // An abort during the visit has already set worker to null, so the late outcome is
                // discarded and the READY state stands.
                if (this.worker != Thread.currentThread()) {
                    return;
                }
                if (this.result.isEmpty()) {
                    this.markFinished();
                } else {
                    // Falls back to the generic error text when the request carries no prefix.
                    if (this.result == null || StringUtil.isEmpty(this.result.getPrefix())) {
                        this.errorMessage = this.errorText;
                    } else {
                        this.errorMessage = this.result.getPrefix();
                    }

                    this.markError();
                }

            }
        }

        private void abort() {
            // interrupt only asks the worker to stop, and it is up to the Visitor to react. The
            // dialog still returns to READY and closes at once, and because markReady clears
            // worker, work ignores whatever the visit later returns.
            synchronized(this.lock) {
                try {
                    this.state = WorkerState.WS_ABORTING;
                    if (this.worker != null) {
                        this.worker.interrupt();
                        this.refreshUi();
                    }
                } catch (Exception ignored) {
                }

                this.markReady();
            }
        }

        private void refreshUi() {
            // work calls this from the worker thread, so each Swing change is queued with
            // invokeLater. The tasks run in queue order and end with a tree update and repack, so
            // the new label and button text fit.
            switch(this.state) {
                case WS_READY:
                    SwingUtilities.invokeLater(() -> {
                        this.statusLabel.setText(this.readyText);
                    });
                    SwingUtilities.invokeLater(() -> {
                        this.setActionButton(true, "Finish");
                    });
                    SwingUtilities.invokeLater(() -> {
                        // 70 and 67 are the key codes for F and C, matching Finish and Cancel or
                        // Close.
                        this.actionButton.setMnemonic(70);
                    });
                    break;
                case WS_WORKING:
                    SwingUtilities.invokeLater(() -> {
                        this.statusLabel.setText(this.workingText);
                    });
                    SwingUtilities.invokeLater(() -> {
                        this.setActionButton(true, "Cancel");
                    });
                    SwingUtilities.invokeLater(() -> {
                        this.actionButton.setMnemonic(67);
                    });
                    break;
                case WS_ABORTING:
                    SwingUtilities.invokeLater(() -> {
                        this.statusLabel.setText(this.abortingText);
                    });
                    SwingUtilities.invokeLater(() -> {
                        this.setActionButton(false, "Finish");
                    });
                    SwingUtilities.invokeLater(() -> {
                        this.actionButton.setMnemonic(70);
                    });
                    break;
                case WS_FINISHED:
                    SwingUtilities.invokeLater(() -> {
                        this.statusLabel.setText(this.finishedText);
                    });
                    SwingUtilities.invokeLater(() -> {
                        this.setActionButton(true, "Finish");
                    });
                    SwingUtilities.invokeLater(() -> {
                        this.actionButton.setMnemonic(70);
                    });
                    break;
                case WS_ERROR:
                    SwingUtilities.invokeLater(() -> {
                        // showError reads errorMessage when the task runs, not when it is queued.
                        this.showError(this.errorMessage);
                    });
                    SwingUtilities.invokeLater(() -> {
                        this.setActionButton(true, "Close");
                    });
                    SwingUtilities.invokeLater(() -> {
                        this.actionButton.setMnemonic(67);
                    });
            }

            SwingUtilities.invokeLater(() -> {
                SwingUtilities.updateComponentTreeUI(this);
                this.pack();
            });
        }

        private void showError(String message) {
            // An empty message falls back to the generic text, giving "Error: " followed by
            // errorText.
            String text = String.format("Error: %s", StringUtil.isEmpty(message) ? this.errorText : message);
            // An HTML body 300 pixels wide makes the label wrap long messages.
            String html = String.format("<html><body style='width: 300px;'>%s</body></html>", text);
            this.statusLabel.setText(html);
        }

        private void setActionButton(boolean enabled, String text) {
            this.actionButton.setEnabled(enabled);
            this.actionButton.setText(text);
        }

        private void buildLayout() {
            JPanel statusPanel = new JPanel(new BorderLayout());
            this.statusLabel = new JLabel("");
            // 2 is SwingConstants.LEFT and 1 is TOP, keeping multi-line status text at the top
            // left.
            this.statusLabel.setHorizontalAlignment(2);
            this.statusLabel.setVerticalAlignment(1);
            this.statusLabel.setPreferredSize(new Dimension(400, 100));
            this.statusLabel.setMaximumSize(new Dimension(400, 100));
            this.statusLabel.setOpaque(true);
            this.statusLabel.setBackground(statusPanel.getBackground());
            this.statusLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            statusPanel.add(this.statusLabel, "Center");
            JPanel buttonPanel = new JPanel(new FlowLayout(2));
            this.actionButton = new JButton("Cancel");
            this.actionButton.setPreferredSize(new Dimension(100, 30));
            this.actionButton.addActionListener(this);
            buttonPanel.add(this.actionButton);
            this.add(statusPanel, "North");
            this.add(buttonPanel, "South");
            this.setSize(420, 200);
            // 2 is DISPOSE_ON_CLOSE; closing the window disposes it without going through
            // actionPerformed.
            this.setDefaultCloseOperation(2);
        }
    }
}
