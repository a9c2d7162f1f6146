/*
 * Shows a popup of completions for the word at the caret of a text pane, drawn from two item
 * lists: a fixed dictionary built from a natural-language token translator, and an added list of
 * variables and program functions refreshed from memory. Document insertions and removals,
 * Backspace/Delete releases and Ctrl+Space all lead into checkForAndShowSuggestions, which reads
 * the word before the caret, rebuilds the panel of SuggestionLabel rows from case-insensitive
 * prefix matches, sizes the popup and places it under the caret. Down moves focus from the text
 * pane into the rows, Up/Down then walk them and wrap back, and the changingFocus flag keeps those
 * deliberate focus moves from hiding the popup. Scrolling, clicking, or moving or resizing the
 * window hides it, and hiding a visible popup also empties the added list, so updateWithMemory
 * must run again before those items reappear.
 */
package ui.flowchart.expression.autoComplete;

import core.CoreCalculator;
import core.FunctionsAndOperators;
import core.Memory;
import core.evaluate.CoreCalculatorElement;
import core.parser.naturalLanguage.NaturalTokensTranslator;

import flowchart.algorithm.Program;
import flowchart.function.Function;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Utilities;

public class AutoSuggestor {
	
	/**
	 * Classpath folder of the icons; VAR_ICON is static and loads once with the class, while the
	 * other icons load again for each instance.
	 */
	private static String PATH_ICONS = "/ui/images/auto_suggestor/";
	
	private static final Icon VAR_ICON = new ImageIcon(AutoSuggestor.class.getResource(PATH_ICONS + "icon_var.png"));
	private final Icon FUNCTION_ICON = new ImageIcon(AutoSuggestor.class.getResource(PATH_ICONS + "icon_function.png"));
	private final Icon NOTHING_ICON = new ImageIcon(AutoSuggestor.class.getResource(PATH_ICONS + "nothing.png"));
	
	public final Icon PROGRAM_FUNCION_ICON = new ImageIcon(AutoSuggestor.class.getResource(PATH_ICONS + "icon_program_funcion.png"));
	public final Icon WORD_HELP_ICON = new ImageIcon(AutoSuggestor.class.getResource(PATH_ICONS + "icon_reserved_word.png"));
	public final Icon OPERATORS_ICON = new ImageIcon(AutoSuggestor.class.getResource(PATH_ICONS + "icon_operators.png"));
	private final Icon VAR_TYPE_ICON = new ImageIcon(AutoSuggestor.class.getResource(PATH_ICONS + "icon_program_var_type.png"));
		
	private final Color notSelectedTextColor;                                                         //Text color of label when it is not selected                                                                      
	private final Color suggestionsBorderPreColor, suggestionsBackgroundPreColor, suggestionsPreTextColor; //Preview Suggestions Popup colors                                                          
	private final Color suggestionsBorderColor, suggestionsBackgroundColor, suggestionsTextColor;     //Suggestions Label border, background and text colors                                                                   
	/**
	 * Window holding the text pane, found once in the constructor, so the text pane must already
	 * sit in a window; it owns the popup, and moving or resizing it hides the popup.
	 */
	private final Window container;
	private final JTextPane textField;
	private final DocumentListener documentListener;
	/**
	 * Popup size accumulated by calculatePopUpWindowSize as labels are added; reset to zero before
	 * every rebuild.
	 */
	private int popUpWidth;
	private int popUpHeight;
	private final JWindow autoSuggestionPopUpWindow;
	private final JPanel suggestionsPanel;
	
	/**
	 * A suggestion entry: the text inserted on selection and the icon shown beside it; copies
	 * share the same Icon object.
	 */
	public class Item implements Cloneable {
		String name;
		Icon icon;
		
		public Item(String name, Icon icon) {
			this.name = name;
			this.icon = icon;				
		}
		public Item(Item item) {
			this.name = item.name;
			this.icon = item.icon;		
		}
		public String getName() {
			return name;
		}
		public Icon getIcon() {
			return icon;
		}
		public void setIcon(Icon icon) {
			this.icon = icon;
		}
		@Override
	    protected Object clone() throws CloneNotSupportedException 
		{ 
	        // super.clone runs only for its Cloneable check; the copy returned is built by the
	        // constructor instead.
	        super.clone(); 
	        return new Item(this.name, this.icon); 
	    } 
	}
	
	/**
	 * Fixed words from setDictionary plus any from addToDictionary; dictionaryAdded holds
	 * variables and functions from updateWithMemory, is listed before this one and is cleared
	 * whenever a visible popup is hidden.
	 */
	private ArrayList<Item> dictionary = new ArrayList<Item>();
	private ArrayList<Item> dictionaryAdded = new ArrayList<Item>();
	
	private static final int MINIMUM_WITH_POPUP = 80;                                                 //Minimum width with which poup window should be displayed
	private boolean changingFocus; //Set while focus is moved on purpose, so losing focus does not hide the popup                              
	public int lastCaretPos;                                                                              //Caret position when the current word was read
	public String lastWord;                                                                           //The last word read at the caret                                                                    
	private AutoSugestorEventListener asel;
	/**
	 * Word found by the most recent check.
	 */
	private String typedWord;
	/**
	 * True only for the duration of the Ctrl+Space action, so that wordTyped lists the added items
	 * even when no word has been typed.
	 */
	private boolean ctrlSpace;
	
	public void setAutoSugestorEventListener(AutoSugestorEventListener asel) {
		this.asel = asel;
	}
	
	public void clearAutoSugestorEventListener() {		
		this.asel = null;
	}
	
	/**
	 * @param textField                        The input text area where user's text is inputted                  
	 * @param notSelectedTextColor             Text color of suggested label in its normal state                             
	 * @param popUpBorderColor                 Border color of the suggestions panel
	 * @param popUpBackgroundColor             Background color of the suggestions panel
	 * @param suggestionsBorderPreColor        Border color of suggested label in its preview state         
	 * @param suggestionsBackgroundPreColor    Background color of suggested label in its preview state             
	 * @param suggestionsPreTextColor          Text color of suggested label in its preview state
	 * @param suggestionsBorderColor           Border Color of suggested label which has focus currently
	 * @param suggestionsBackgroundColor       Background Color of suggested label which has focus currently
	 * @param suggestionsTextColor             Text Color of label whose has focus currently            
	 * @param opacity                          Opacity of the popup window     
	 */                                              
	public AutoSuggestor(JTextPane textField, Color notSelectedTextColor, Color popUpBorderColor, Color popUpBackgroundColor,
			Color suggestionsBorderPreColor, Color suggestionsBackgroundPreColor, Color suggestionsPreTextColor,
			Color suggestionsBorderColor, Color suggestionsBackgroundColor, Color suggestionsTextColor, 
			float opacity) {
		
		this.textField = textField;
		this.container = SwingUtilities.getWindowAncestor(this.textField);
		this.notSelectedTextColor = notSelectedTextColor;

		this.suggestionsBorderPreColor = suggestionsBorderPreColor;
		this.suggestionsBackgroundPreColor = suggestionsBackgroundPreColor;
		this.suggestionsPreTextColor = suggestionsPreTextColor;
		
		this.suggestionsBorderColor = suggestionsBorderColor;
		this.suggestionsBackgroundColor = suggestionsBackgroundColor;
		this.suggestionsTextColor = suggestionsTextColor;
		
		this.lastCaretPos = 0;
		this.lastWord = "";
		this.typedWord = "";
		this.popUpWidth = 0;
		this.popUpHeight = 0;
		this.ctrlSpace = false;
		
		this.changingFocus = false;
		
		// Both insertions and removals re-read the word in typing mode, which counts one character
		// past the caret; see getCurrentlyTypedWord.
		this.documentListener = new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent de) {
				checkForAndShowSuggestions(true);
			}
			@Override
			public void removeUpdate(DocumentEvent de) {
				checkForAndShowSuggestions(true);
			}
			@Override
			public void changedUpdate(DocumentEvent arg0) {

			}
		};		
		this.textField.getDocument().addDocumentListener(documentListener);

		// Passing null only clears the dictionary, so it stays empty until a translator is
		// supplied.
		setDictionary(null);
		this.autoSuggestionPopUpWindow = new JWindow(container);
		this.autoSuggestionPopUpWindow.setOpacity(opacity);
		this.suggestionsPanel = new JPanel();
		// One column with as many rows as there are labels.
		this.suggestionsPanel.setLayout(new GridLayout(0, 1));
		this.suggestionsPanel.setBorder(new LineBorder(popUpBorderColor));
		this.suggestionsPanel.setBackground(popUpBackgroundColor);
		addKeyBindingToRequestFocusInPopUpWindow();
	}   
	
	/**
	 * Index, in getAddedSuggestionLabels order, of the row that arrow keys currently highlight;
	 * set to 0 when Down first enters the popup.
	 */
	int lastFocusableIndex = 0;
	private static final long serialVersionUID = 201611010718L;
		
	private void addKeyBindingToRequestFocusInPopUpWindow(){		
		this.textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if(autoSuggestionPopUpWindow.isVisible()){
					// Down is consumed on press so the caret stays put; focus moves into the rows
					// on release instead.
					if(e.getKeyCode()==KeyEvent.VK_DOWN){
						e.consume();						
					}
					if((e.getKeyCode()==KeyEvent.VK_ESCAPE) || (e.getKeyCode()==KeyEvent.VK_UP) || (e.getKeyCode()==KeyEvent.VK_LEFT) || (e.getKeyCode()==KeyEvent.VK_RIGHT)){						
						hide();
					}
					// Tab inserts the first row, which is the one shown in preview style.
					if(e.getKeyCode()==KeyEvent.VK_TAB){
						e.consume();
						((SuggestionLabel) suggestionsPanel.getComponent(0)).replaceWithSuggestedText();
						hide();
					}
				}
				super.keyPressed(e);
			}
			@Override

			public void keyReleased(KeyEvent e) {

				// Moving focus into the first row would make the text pane lose focus, so
				// changingFocus is set first to keep the focus listener from hiding the popup.
				if(e.getKeyCode()==KeyEvent.VK_DOWN && autoSuggestionPopUpWindow.isVisible()){
					ArrayList<SuggestionLabel> sls = getAddedSuggestionLabels();
					if(sls.size()>0){
						e.consume();
						changingFocus = true;
						autoSuggestionPopUpWindow.toFront();
						sls.get(0).requestFocus();
						sls.get(0).setFocused(true);
						lastFocusableIndex = 0;
					}
				}
				// Backspace and Delete trigger a check in non-typing mode, which reads the word
				// ending exactly at the caret.
				if(e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_DELETE) {//check for key backspace/delete
					checkForAndShowSuggestions(false);
				}
				super.keyReleased(e);
			}
		});

		this.textField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				super.focusLost(e);				
				// The flag is reset after every focus loss, so each deliberate focus move excuses
				// only one loss.
				if(!changingFocus){
					hide();
				}	
				changingFocus = false;
			}
		});
		
		// Looks three parents up for a scroll pane; a change in the scrollbar value hides the
		// popup only while the parent's height is unchanged, so growth of the content while typing
		// does not count as scrolling.
		Container cont = this.textField.getParent().getParent().getParent();
		Container pn = this.textField.getParent();
		if(cont instanceof JScrollPane) {			
			JScrollPane jsp = (JScrollPane)cont;
			
		    lastSizePane = pn.getHeight();
		    lastValScroll = jsp.getVerticalScrollBar().getValue();
		    jsp.getVerticalScrollBar().addAdjustmentListener((ae)->{
		        // Only final values are compared, not the intermediate ones reported while the
		        // thumb is dragged.
		        if(!ae.getValueIsAdjusting()) {
		            if(lastSizePane == pn.getHeight() && lastValScroll != ae.getValue()) {
		            	hide();
		            }
		            lastSizePane = pn.getHeight();
		            lastValScroll = ae.getValue();
		        } 
		    });
		}
		this.textField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent me) {
				hide();
				super.mousePressed(me);
			}
		});

		// Bound on the panel for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT so that keys released in a
		// focused row reach these actions; release is used to match the Down release that entered
		// the popup.
		InputMap im = suggestionsPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap am = suggestionsPanel.getActionMap();

		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0, true), "Down released");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,0, true), "Up released");
		
		am.put("Down released", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				ArrayList<SuggestionLabel> sls = getAddedSuggestionLabels();
				int max = sls.size();
				if(lastFocusableIndex<max){									
					sls.get(lastFocusableIndex).setFocused(false);
				}				
				// At the last row Down wraps: focus returns to the text pane and the first row
				// shows preview style again; with 3 rows, index 2 becomes 0.
				if(lastFocusableIndex == max-1){					
					lastFocusableIndex = 0;
					setFocusToTextField();
					sls.get(lastFocusableIndex).setPreFocused();
				}  
				else{
					changingFocus = true;
					lastFocusableIndex++;
					autoSuggestionPopUpWindow.toFront();
					sls.get(lastFocusableIndex).requestFocus();
					sls.get(lastFocusableIndex).setFocused(true);

				}
			}
		});

		am.put("Up released", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				ArrayList<SuggestionLabel> sls = getAddedSuggestionLabels();
				if(lastFocusableIndex<sls.size()){									
					sls.get(lastFocusableIndex).setFocused(false);
				}
				// At the first row Up returns focus to the text pane; the index stays 0 and that
				// row goes back to preview style.
				if(lastFocusableIndex == 0){	
					setFocusToTextField();
					sls.get(lastFocusableIndex).setPreFocused();
				}
				else{
					changingFocus = true;
					lastFocusableIndex--;
					autoSuggestionPopUpWindow.toFront();
					sls.get(lastFocusableIndex).requestFocus();
					sls.get(lastFocusableIndex).setFocused(true);

				}
			}
		});
		
		InputMap im2 = textField.getInputMap(JComponent.WHEN_FOCUSED);        
		ActionMap am2 = textField.getActionMap(); 
		
		im2.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK), "intel");
		
		am2.put("intel", new AbstractAction() {			
			@Override
			public void actionPerformed(ActionEvent e) {	
				// The listener runs before the check, so anything it changes, such as the added
				// list, is seen by it.
				if(asel != null) {
					asel.onCtrlSpace();
				}
				ctrlSpace = true;				
				checkForAndShowSuggestions(false);
				ctrlSpace = false;
			}
		});
		
		// The popup is placed at fixed coordinates when shown, so any move or resize of the window
		// hides it rather than leaving it misplaced.
		container.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				hide();
			}
			@Override 
			public void componentMoved(ComponentEvent ce) {
				hide();
			}
		} );
	}
	
	/**
	 * Brings the owner window forward first, since the popup window may be in front of it.
	 */
	public void setFocusToTextField(){
		container.toFront();
		textField.requestFocus();
	}


	/**
	 * Panel children that are SuggestionLabels, in display order; lastFocusableIndex indexes this
	 * list.
	 */
	public ArrayList<SuggestionLabel> getAddedSuggestionLabels(){
		ArrayList<SuggestionLabel> sls = new ArrayList<SuggestionLabel>();
		for(int i = 0; i < suggestionsPanel.getComponentCount(); i++){
			if(suggestionsPanel.getComponent(i) instanceof SuggestionLabel){
				SuggestionLabel sl = (SuggestionLabel)suggestionsPanel.getComponent(i);
				sls.add(sl);
			}
		}
		return sls;
	}


	/**
	 * Rebuilds the rows from scratch on each call; the sizes must be zeroed before wordTyped
	 * because every added label adds to them. After showing, focus goes back to the text pane so
	 * typing can continue.
	 */
	public void checkForAndShowSuggestions(boolean typing) {
		typedWord = getCurrentlyTypedWord(typing);
		suggestionsPanel.removeAll();
		popUpWidth = 0;
		popUpHeight = 0;
	
		boolean added = wordTyped(typedWord);
		if(added){
			showPopUpWindow();
			setFocusToTextField();
		}   
		else{
			hide();
		}
	}

	/**
	 * The first label added gets preview style, marking it as the row Tab inserts.
	 */
	protected void addWordToSuggestions(Item word) {
		SuggestionLabel suggestionLabel = new SuggestionLabel(word.getName(), word.getIcon(), 
				this.notSelectedTextColor,
				this.suggestionsBorderPreColor, this.suggestionsBackgroundPreColor, this.suggestionsPreTextColor,
				this.suggestionsBorderColor, this.suggestionsBackgroundColor, this.suggestionsTextColor, 
				this);
		calculatePopUpWindowSize(suggestionLabel);
		if(suggestionsPanel.getComponentCount() == 0) {
			suggestionLabel.setPreFocused();
		}
		suggestionsPanel.add(suggestionLabel);
	}
	
	@Override
	public boolean equals(Object o) {
        return super.equals(o); 
    }
	
	@Override
	protected Object clone() throws CloneNotSupportedException { 
        return super.clone(); 
    } 
	
	/**
	 * Example, non-typing mode, text "x = pri" with caret 7: word start of 6 is 4, length 7-4 = 3,
	 * giving "pri". In typing mode the caret is 6 with 'i' at position 6: start 4, length 6-4+1 =
	 * 3, again "pri". The result is trimmed, and any exception, such as an out-of-range position,
	 * returns "" while lastWord keeps its previous value.
	 */
	public String getCurrentlyTypedWord(boolean typing) {
		try {
			lastCaretPos = textField.getCaretPosition();
			int start, step;
			start = Utilities.getWordStart(textField, (lastCaretPos-(typing?0:1)));
			step = (lastCaretPos-start + (typing?1:0));
			lastWord  = textField.getText(start, step).trim();
			return lastWord;
			
		} catch (Exception e) {
			return "";
		}
	}
	

	public String getLastTypedWord(){                                                                    
		return lastWord;
	}     
	
	/**
	 * Width grows to the widest label plus 7 pixels, but never below 80; height is the sum of
	 * label heights. Labels 50 and 120 wide give 80, then 127; three 22-pixel labels give 66.
	 */
	private void calculatePopUpWindowSize(JLabel label){
		popUpWidth = popUpWidth < label.getPreferredSize().width ? (label.getPreferredSize().width + 7) : popUpWidth;
		if(popUpWidth < MINIMUM_WITH_POPUP){
			popUpWidth = MINIMUM_WITH_POPUP;
		}
		popUpHeight = popUpHeight + label.getPreferredSize().height;
	}
	
	/**
	 * Adds up the x and y of every ancestor, the window included, then the caret's magic position,
	 * and places the popup one font line below the caret; when the caret has no magic position
	 * nothing is shown.
	 */
	private void showPopUpWindow(){
		int windowX = 0;
		int windowY = 0;

		for(Container c = textField.getParent(); c!=null; c=c.getParent())
		{
			windowY+= c.getY();
			windowX+= c.getX();
		}
		
		Point caretRect = textField.getCaret().getMagicCaretPosition();
		
		if(caretRect != null){
			windowX +=  caretRect.getX();
			windowY +=  caretRect.getY();
		
			// Set before showing so that a focus loss caused by the popup appearing does not hide
			// it.
			changingFocus = true;
			
			this.autoSuggestionPopUpWindow.setVisible(true);
			this.autoSuggestionPopUpWindow.setLocation(windowX, windowY+textField.getGraphics().getFontMetrics().getHeight());
			
			autoSuggestionPopUpWindow.getContentPane().add(suggestionsPanel);
			autoSuggestionPopUpWindow.setMinimumSize(new Dimension(0,30));
			autoSuggestionPopUpWindow.setSize(popUpWidth, popUpHeight);
			autoSuggestionPopUpWindow.revalidate();
			autoSuggestionPopUpWindow.repaint();
		}
	}


	/**
	 * Each word is checked as a function, then an operator, then a data type, with the first match
	 * choosing its icon; words matching none get the reserved-word icon.
	 */
	public void setDictionary(NaturalTokensTranslator naturalTokensTranslator) {
		dictionary.clear();
		
		if(naturalTokensTranslator != null) {
			ArrayList<String> words = naturalTokensTranslator.getWordDictionary();
			FunctionsAndOperators fao = CoreCalculator.getFunctionsAndOperatorsList(naturalTokensTranslator.getTranslator());
			for(String word : words) {			
				if(CoreCalculatorElement.contains(fao.functions, word)) {
					dictionary.add(new Item(word, PROGRAM_FUNCION_ICON));
				}
				else if(CoreCalculatorElement.contains(fao.operators, word)) {
					dictionary.add(new Item(word, OPERATORS_ICON));
				}
				else if(naturalTokensTranslator.getTranslator().checkIfIsDatatype(word)) {
					dictionary.add(new Item(word, VAR_TYPE_ICON));
				}
				else {
					dictionary.add(new Item(word, WORD_HELP_ICON));
				}					
			}
		}	
	}
	
	/**
	 * Rebuilds the added list from variable names, then program functions; prog must not be null,
	 * though mem may be.
	 */
	public synchronized void updateWithMemory(Memory mem, Program prog) {
		dictionaryAdded.clear();
		if((mem != null) && (! mem.isEmpty())) {
			mem.getMem().forEach(var->{
				Item item = new Item(var.getName(), VAR_ICON);
				dictionaryAdded.add(item);
			});
		}
		if(! prog.getFunctions().isEmpty()) {
			prog.getFunctions().forEach(func->{
				String title = ((Function) func.getBegin()).getDefinitionWithTypes();
				// Drops everything up to the first space, so "int sum(int a)" becomes "sum(int
				// a)"; with no space, indexOf gives -1 and the whole title is kept.
				title = title.substring(title.indexOf(" ")+1, title.length());
				Item item = new Item(title, FUNCTION_ICON);
				dictionaryAdded.add(item);
			});
		}
	}

	public JWindow getAutoSuggestionPopUpWindow() {
		return autoSuggestionPopUpWindow;
	}

	public Window getContainer() {
		return container;
	}

	public JTextPane getTextField() {
		return textField;
	}
	
	public void addToDictionary(Item item) {
		dictionary.add(item);
	}

	/**
	 * Case-insensitive prefix match that skips exact matches, so typing "pr" offers "print" but
	 * not "PR". An empty typed word matches every item with a non-empty name, and a name present
	 * in both lists is offered twice.
	 */
	boolean addSuggestions(ArrayList<Item> items, String typedWord) {
		boolean suggestionAdded = false;
		
	 	String ltw = typedWord.toUpperCase();
		
		for(Item word : items){
			String lw = word.getName().toUpperCase();
			if(!lw.equals(ltw) && lw.startsWith(ltw)) {
					addWordToSuggestions(word);
					suggestionAdded = true;
			}
		}
		return suggestionAdded;
	}

	/**
	 * An empty word lists only the added items, and only on Ctrl+Space; otherwise both lists are
	 * searched, added items first. Each addSuggestions call comes before the ||, so it always
	 * runs.
	 */
	boolean wordTyped(String typedWord) {

		boolean suggestionAdded = false;
		boolean empty =  typedWord.isEmpty();	
		
		if(empty && ctrlSpace) {
			suggestionAdded = addSuggestions(dictionaryAdded, typedWord) || suggestionAdded;
		}
		else if(!empty) {
			suggestionAdded = addSuggestions(dictionaryAdded, typedWord) || suggestionAdded;
			suggestionAdded = addSuggestions(dictionary, typedWord) || suggestionAdded;
		}
			
		return suggestionAdded;
	}

	/**
	 * Does nothing while hidden, so the added list survives until a visible popup is closed.
	 */
	public void hide() {		
		if(autoSuggestionPopUpWindow.isVisible()){
			dictionaryAdded.clear();
			autoSuggestionPopUpWindow.setVisible(false);
			setFocusToTextField();
		}
		
	}
	/**
	 * Scrollbar value and parent height from the previous final scroll event, used to tell real
	 * scrolling from content growth.
	 */
	private int lastValScroll;
	private int lastSizePane;

	
	
	
}
