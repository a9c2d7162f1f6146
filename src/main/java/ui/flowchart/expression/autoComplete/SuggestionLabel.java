/*
 * A focusable row in the suggestion popup, showing one item's name and icon in one of three looks:
 * plain, preview (the first row while the text pane keeps focus) and focused (the row reached with
 * arrow keys). Clicking the row, or releasing Enter while it has focus, replaces the word before
 * the caret with its text; after Enter the suggestions are checked again, while Escape only hides
 * the popup. The popup window, text pane and last typed word all come from the AutoSuggestor
 * passed in, so its popup must exist before any label is made.
 */
package ui.flowchart.expression.autoComplete;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;
import javax.swing.text.BadLocationException;

public class SuggestionLabel extends JLabel{
	
	private static final int LABEL_HEIGHT = 22;
	private boolean focused = false;
	private final JWindow autoSuggestionsPopUpWindow;
	private final JTextPane textField;
	private final AutoSuggestor autoSuggestor;
	
	private final Color notSelectedTextColor;                                                         //Text color of label when it is not selected                                                                      
    private final Color suggestionsBorderPreColor, suggestionsBackgroundPreColor, suggestionsPreTextColor; //Preview Suggestions Popup colors                                                          
    private final Color suggestionsBorderColor, suggestionsBackgroundColor, suggestionsTextColor;     //Suggestions Label border, background and text colors                                                                   
	
	
	private static final long serialVersionUID = 201611010744L;

	public SuggestionLabel(String string, Icon icon, Color notSelectedTextColor,
			Color suggestionsBorderPreColor, Color suggestionsBackgroundPreColor, Color suggestionsPreTextColor,
			Color suggestionsBorderColor, Color suggestionsBackgroundColor, Color suggestionsTextColor, 
			AutoSuggestor autoSuggestor) {
		
		super(string);
		setIcon(icon);
		// Fixed 22-pixel height with the width the text and icon need; AutoSuggestor sums these
		// heights to size the popup.
		setPreferredSize(new Dimension(getPreferredSize().width, LABEL_HEIGHT));
		this.autoSuggestor = autoSuggestor;
		this.autoSuggestionsPopUpWindow = autoSuggestor.getAutoSuggestionPopUpWindow();
		this.textField = autoSuggestor.getTextField();
		
		this.notSelectedTextColor =  notSelectedTextColor;
		
		this.suggestionsBorderPreColor = suggestionsBorderPreColor;
	    this.suggestionsBackgroundPreColor = suggestionsBackgroundPreColor;
	    this.suggestionsPreTextColor = suggestionsPreTextColor;
	    
	    this.suggestionsBorderColor = suggestionsBorderColor;
	    this.suggestionsBackgroundColor = suggestionsBackgroundColor;
	    this.suggestionsTextColor = suggestionsTextColor;
		
		
		// An empty forward traversal set keeps Tab from moving focus off the row.
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		initComponent();
	}
	
	private void initComponent() {
		setFocusable(true);
		
		setForeground(notSelectedTextColor);
				
		setBorder(null);
		setOpaque(false);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				super.mouseClicked(me);
				// Hides the window directly rather than through AutoSuggestor.hide, so the added
				// list is not cleared here.
				autoSuggestionsPopUpWindow.setVisible(false);
				replaceWithSuggestedText();
			}
		});

		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "Enter released");
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "Escape released");
		
		getActionMap().put("Enter released", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				autoSuggestionsPopUpWindow.hide();
				replaceWithSuggestedText();
				autoSuggestor.checkForAndShowSuggestions(false);
				
			}
		});

		getActionMap().put("Escape released", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				autoSuggestionsPopUpWindow.hide();
			}
		});
		
	}
	
	/**
	 * Focused rows are opaque with the focus colors and a border; unfocused rows get the plain
	 * text color, no border and are transparent, so the background set above is not painted.
	 */
	public void setFocused(boolean focused){
		setForeground(suggestionsTextColor);
		setBackground(suggestionsBackgroundColor);
		if(focused){
			setBorder(new LineBorder(suggestionsBorderColor));
		}
		else{
			setForeground(notSelectedTextColor);
			setBorder(null);
		}
		this.setOpaque(focused);
		repaint();	
		this.focused = focused;
	}
	
	/**
	 * Counts as focused too, so isFocused cannot distinguish preview from focus.
	 */
	public void setPreFocused() {
			
		setForeground(suggestionsPreTextColor);
		setBackground(suggestionsBackgroundPreColor);
		
		setBorder(new LineBorder(suggestionsBorderPreColor));
			
		this.setOpaque(true);
		repaint();	
		this.focused = true;
	}
	
	public boolean isFocused(){
		return focused;
	}
	
	/**
	 * Example: "x = pri" with caret 7 and last word "pri": removing 3 characters from 4 leaves "x
	 * = " with the caret at 4, then "print" is inserted there. An invalid position is silently
	 * ignored, and both edits fire the document listener, which re-runs the check.
	 */
	public void replaceWithSuggestedText(){
		try{
			String typed = autoSuggestor.getLastTypedWord();
			textField.getDocument().remove(textField.getCaretPosition()-typed.length(), typed.length());
			textField.getDocument().insertString(textField.getCaretPosition(), this.getText(), null);
		}
		catch(BadLocationException e){}
	}
}
