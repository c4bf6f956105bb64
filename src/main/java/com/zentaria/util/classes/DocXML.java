/*
 * Defines the fixed set of tag names for an XML instruction document, one enum constant per tag,
 * with the constant's name used as the tag text. A static initializer copies every name into an
 * array once at class load, and getAllTags hands out copies of it. findByName maps a tag string
 * back to its constant, or to null when there is none. Two helpers support producing such
 * documents: toOrdinal turns a row or column number into a word or a suffixed numeral, and
 * wrapWithRootTag puts text inside the root element named by the first constant.
 */
package com.zentaria.util.classes;

import com.zentaria.util.methods.FlLocale;

/**
 * Declaration order fixes the order of values(), and so the order of getAllTags; inserting a
 * constant also shifts the ordinals of those after it.
 */
public enum DocXML
{
	
	/**
	 * Its name is the root element that wrapWithRootTag adds, so renaming it changes the wrapping
	 * of every document.
	 */
	ZENTARIAModelingInstructions,
	anonymousContextMenuSelectBoundaryItem,
	anonymousContextMenuSelectDomainItem,
	anonymousContextMenuSelectEdgeItem,
	anonymousContextMenuSelectItem,
	anonymousContextMenuSelectPointItem,
	anonymousContextMenuSelectSubMenuItem,
	anonymousToolbarClickMenuButtonAndChoose,
	anonymousToolbarClickMenuButtonInSectionAndChoose,
	browseToAppLibFolderAndSelect,
	browseToOtherAppLibFolderAndSelect,
	browseToSuitableFolderAndType,
	clearAllObjects,
	clearAnonymousTextArea,
	clearAnonymousTextAreaContinued,
	clearAnonymousTextField,
	clearAnonymousTextFieldContinued,
	clearAnonymousToggleButton,
	clearAssociatedEditField,
	clearAssociatedEditFieldContinued,
	clearAssociatedTextArea,
	clearAssociatedTextAreaContinued,
	clearAssociatedToggleButton,	
	clearCheckBox,
	clearEditField,
	clearListBox,
	clearObjectSelection,
	clearTextArea,
	clearToggleButton,
	clearToggleButtonWithContext,
	click,
	clickAnonymousButton,
	clickAnonymousButtonWithContext,
	clickAnonymousSectionTitleButton,
	clickButton,
	clickButtonWithContext,
	clickChevronThenChoose,
	clickInTitledWindow,
	clickInWindow,
	clickMenuButton,
	clickRadioButton,
	clickSectionTitleButton,
	clickTab,
	clickToolbarButton,
	clickWithContext,
	collapseModelTreeNode,
	collapseNode,
	collapseSection,
	combinedContextMenuSelectBoundaryItem,
	combinedContextMenuSelectDomainItem,
	combinedContextMenuSelectEdgeItem,
	combinedContextMenuSelectItem,
	combinedContextMenuSelectPointItem,
	combinedContextMenuSelectRootNode,
	combinedContextMenuSelectSubMenuItem,
	comment,
	commentCode,
	contextMenuSelectBoundaryItem,
	contextMenuSelectDomainItem,
	contextMenuSelectEdgeItem,
	contextMenuSelectItem,
	contextMenuSelectPointItem,
	contextMenuSelectRootNode,
	contextMenuSelectSubMenuItem,
	dragAndDrop,
	dragAndDropAnonymous,
	expandModelTreeNode,
	expandModelTreeNodeThenClick,
	expandNode,
	expandSection,
	findSubsection,
	formEditorGridSelectCell,
	formEditorGridSelectCells,
	geometryCleanupAuto,
	geometryCleanupCancel,
	geometryCleanupWizard,
	goToDialog,
	goToSettingsWindow,
	goToWindow,
	graphicsWindowContextMenuSelectBoundaryItem,
	graphicsWindowContextMenuSelectDomainItem,
	graphicsWindowContextMenuSelectEdgeItem,
	graphicsWindowContextMenuSelectItem,
	graphicsWindowContextMenuSelectPointItem,
	graphicsWindowContextMenuSelectSubMenuItem,
	heading,
	headingOverride,
	highlightDomains,
	highlightObjectDomains,
	highlightObjects,
	hyperlink,
	iconInsertionAfterLabelParentheses,
	iconInsertionBeforeLabel,
	image,
	inTheCustomSettingsWindow,
	inTheDialog,
	inTheRootNodeSettingsWindow,
	inTheSettingsWindow,
	inTheWindow,
	inTheWindowToolbarClickChevronThenChoose,
	locateSection,
	matrix,
	matrixArray,
	matrixDoubleArray,
	menuSelectItem,
	menuSelectSubMenuItem,
	menuSubmenuClearItem,
	menuSubmenuSelectItem,
	modelTreeSelectNode,
	modelTreeSelectNodes,
	modelTreeSelectRootNode,
	modelTreeUnderNodeSelectNodes,
	multiSelectInAnonymousListBox,
	multiSelectInListBox,
	numList,
	openCustomColorDialogResults,
	openCustomColorDialogSelection,
	popUpContextMenuSelectItem,
	popUpMenuSelectItem,
	pressCtrlThenDragAndDrop,
	pressCtrlThenDragAndDropAnonymous,
	pressKeyCombination,
	renameEntity,
	selectAllBoundaries,
	selectAllDomains,
	selectAllEdges,
	selectAllObjects,
	selectAllPoints,
	selectAllTextInAnonymousTextField,
	selectAllTextInAnonymousTextFieldContinued,
	selectAllTextInAssociatedTextField,
	selectAllTextInAssociatedTextFieldContinued,
	selectAllTextInCell,
	selectAllTextInTextField,
	selectAllTextInTextFieldContinued,
	selectAnonymousTextField,
	selectAnonymousTextFieldContinued,
	selectAnonymousToggleButton,
	selectAssociatedTextField,
	selectAssociatedTextFieldContinued,
	selectAssociatedToggleButton,
	selectBothBoundaries,
	selectBothDomains,
	selectBothEdges,
	selectBothObjects,
	selectBothPoints,
	selectCheckBox,
	selectColor2,
	selectColor4,
	selectColor5,
	selectColorRGBA,
	selectDomains,
	selectFromAnonymousComboBox,
	selectFromAnonymousComboBoxContinued,
	selectFromColorCombo,
	selectFromColorComboContinued,
	selectFromComboBox,
	selectFromComboBoxContinued,
	selectInAnonymousListBox,
	selectInAnonymousListBoxContinued,
	selectInListBox,
	selectInListBoxContinued,
	selectNodeInTree,
	selectNodeInTreeAnonymous,
	selectObjectDomains,
	selectObjects,
	selectTextField,
	selectTextFieldContinued,
	selectTextInAnonymousTextField,
	selectTextInAnonymousTextFieldContinued,
	selectTextInAssociatedTextField,
	selectTextInAssociatedTextFieldContinued,
	selectTextInCell,
	selectTextInTextField,
	selectTextInTextFieldContinued,
	selectToggleButton,
	selectToggleButtonWithContext,
	selectedItem,
	setAnonymousSliderValue,
	setScrollBarValue,
	setSliderValue,
	setToolbarContext,
	table,
	tableAnonymousSelectAllTextInCell,
	tableAnonymousSelectCell,
	tableAnonymousSelectOrClearCheckBox,
	tableAnonymousSelectOrClearCheckBoxAnonymous,
	tableAnonymousSelectOrClearCheckBoxes,
	tableAnonymousSelectOrClearCheckBoxesAnonymous,
	tableAnonymousSelectRow,
	tableAnonymousSelectRowFirst,
	tableAnonymousSelectRowLast,
	tableAnonymousSelectRows,
	tableAnonymousSelectRowsAll,
	tableAnonymousSelectRowsBoth,
	tableAnonymousSelectTextInCell,
	tableArray,
	tableBCell,
	tableDoubleArray,
	tableHCell,
	tableNoLabel,
	tableRowContextMenuSelectItem,
	tableSelectAllTextInCell,
	tableSelectCell,
	tableSelectOrClearCheckBox,
	tableSelectOrClearCheckBoxAnonymous,
	tableSelectOrClearCheckBoxes,
	tableSelectOrClearCheckBoxesAnonymous,
	tableSelectRow,
	tableSelectRowFirst,
	tableSelectRowLast,
	tableSelectRows,
	tableSelectRowsAll,
	tableSelectRowsBoth,
	tableSelectTextInCell,
	tableTreeAnonymousInRowForNodeLabelAndColumnWithHeaderSelectOrClearCheckBox,
	tableTreeAnonymousInRowForNodeLabelAndColumnWithHeaderSelectOrClearCheckBoxes,
	tableTreeAnonymousInRowForNodeLabelUnderPathAndColumnWithHeaderSelectOrClearCheckBox,
	tableTreeAnonymousInRowForNodeLabelUnderPathAndColumnWithHeaderSelectOrClearCheckBoxes,
	tableTreeInRowForNodeLabelAndColumnWithHeaderSelectOrClearCheckBox,
	tableTreeInRowForNodeLabelAndColumnWithHeaderSelectOrClearCheckBoxes,
	tableTreeInRowForNodeLabelUnderPathAndColumnWithHeaderSelectOrClearCheckBox,
	tableTreeInRowForNodeLabelUnderPathAndColumnWithHeaderSelectOrClearCheckBoxes,
	tensor,
	tensorArray,
	tensorDoubleArray,
	toolbarClickButton,
	toolbarClickMenuButtonAndChoose,
	toolbarClickMenuButtonInSectionAndChoose,
	toolbarClickWindowToggleButton,
	treeAnonymousClearNodeCheckBox,
	treeAnonymousSelectNode,
	treeAnonymousSelectNodeCheckBox,
	treeAnonymousSelectNodes,
	treeClearNodeCheckBox,
	treeClearSelection,
	treeSelectNode,
	treeSelectNodeCheckBox,
	treeSelectNodes,
	turnAnonymousKnobToValue,
	turnKnobToValue,
	typeInAnonymousComboBox,
	typeInAnonymousTextArea,
	typeInAnonymousTextAreaContinued,
	typeInAnonymousTextField,
	typeInAnonymousTextFieldContinued,
	typeInAssociatedEditField,
	typeInAssociatedEditFieldContinued,
	typeInAssociatedTextArea,
	typeInAssociatedTextAreaContinued,
	typeInComboBox,
	typeInEditField,
	typeInEditFieldContinued,
	typeInMatrixEditField,
	typeInMultiRowAndColEditField,
	typeInMultiRowOrColEditField,
	typeInTextArea,
	underModelTreePathContextMenuSelectBoundaryItem,
	underModelTreePathContextMenuSelectDomainItem,
	underModelTreePathContextMenuSelectEdgeItem,
	underModelTreePathContextMenuSelectItem,
	underModelTreePathContextMenuSelectPointItem,
	underModelTreePathSelectNode,
	vector,
	vectorArray,
	vectorDoubleArray,
	vectorNoLabel,
	viewMenuChooseItem,
	viewMenuClearItem,
	viewMenuSelectItem,
	widgetClickButton,
	windowToolbarClickSplitButton,
	windowToolbarMenuClickAndClearItem,
	windowToolbarMenuClickAndSelectItem,
	xref;
	
	
	/**
	 * Holds the tag strings in declaration order, so index i matches values()[i]; it stays private
	 * and is only handed out as a clone, so callers cannot alter the shared copy.
	 */
	private static final String[] tagNames;
	
	
	static {
		// Runs during class initialization, after all constants exist, so values() is complete
		// here; each entry is the constant's name, e.g. tagNames[0] is
		// "ZENTARIAModelingInstructions".
		DocXML[] docs = values();
		tagNames = new String[docs.length];
		for (int i = 0; i < docs.length; i++) {
			tagNames[i] = docs[i].getTag();
		}
	}
	
	
	/**
	 * The tag is exactly the constant name, case included, so both lookup and output depend on the
	 * identifier's spelling.
	 */
	public String getTag() {
		return this.name();
	}
	
	
	public static DocXML findByName(final String name) {
		DocXML xml = null;
		try {
			// valueOf needs an exact, case-sensitive match, so an unknown string such as "Click"
			// raises IllegalArgumentException, which is swallowed and leaves null as the result; a
			// null name instead throws NullPointerException, which is not caught.
			xml =  DocXML.valueOf(name);
		} catch(IllegalArgumentException e) {}
		return xml;
	}
	
	
    public static String [] getAllTags() {
    	// Cloned on each call, so a caller may modify the returned array without affecting later
    	// calls or the cached one.
    	return tagNames.clone();
    }


	// Localized words for 1 to 5, English suffixes above that
	public static String toOrdinal( Integer number ) {
		// The Integer is unboxed for the switch, so a null argument throws NullPointerException.
		switch(number) {
		
			case 1:
				return FlLocale.getString( "first[row_or_column]" );
			case 2:
				return FlLocale.getString( "second[row_or_column]" );
			case 3:
				return FlLocale.getString( "third[row_or_column]" );
			case 4:
				return FlLocale.getString( "fourth[row_or_column]" );
			case 5:
				return FlLocale.getString( "fifth[row_or_column]" );

			default:
				// Numbers whose last two digits are 11 to 19 take "th" whatever their last digit,
				// so 12 gives "12th" and 113 gives "113th", while 10 (remainder 10) is not caught
				// here and falls through to the last-digit switch.
				if ( number %100 > 10 && number %100 < 20 )
					return number.toString() + "th";
				
				// The last digit picks the suffix: 21 gives "21st", 22 gives "22nd" and 103 gives
				// "103rd", while 0, 6 and 10 give "0th", "6th" and "10th".
				switch( number %10 ) {
					case 1:
						return number.toString() + "st";
					case 2:
						return number.toString() + "nd";
					case 3:
						return number.toString() + "rd";
					default:
						return number.toString() + "th";
				}
		}		
		
	}


	public static String wrapWithRootTag(String text) {
		// Whitespace is trimmed before the checks so leading or trailing blanks cannot hide an
		// existing tag, and the result carries no outer whitespace even when the text was already
		// wrapped; a null text throws NullPointerException here.
		String body = text.trim();
		String emicolntag = ZENTARIAModelingInstructions.name();
		// The opening and closing tags are checked separately, so text with only one of them gets
		// only the missing one. An empty text becomes
		// "<ZENTARIAModelingInstructions></ZENTARIAModelingInstructions>".
		if (!body.startsWith(new StringBuilder("<").append(emicolntag).append(">").toString())) {
			// For example, "<a/>" becomes "<ZENTARIAModelingInstructions><a/>" at this step and
			// receives its closing tag at the next check.
			body = new StringBuilder("<").append(emicolntag).append(">").toString() + body;
		}
		if (!body.endsWith(new StringBuilder("</").append(emicolntag).append(">").toString())) {
			body = body + new StringBuilder("</").append(emicolntag).append(">").toString();
		}
		return body;
	}
	
	
}
