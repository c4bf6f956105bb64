package com.zentaria.util.classes;

import com.zentaria.util.methods.FlStringUtil;

public class DocInfo implements Cloneable {
	private DocLabel contextLabel;
	private DocLabel auxLabel;
	private DocLabel widgetLabel;
	
	/**
	 * Add the label to be associated with this widget on its own row.
	 */
	public DocInfo setWidgetAssociatedLabel( String label ) {
		widgetLabel = new DocLabel( DocLabel.Type.associated, label );
		return this;
	}
	
	/**
	 * Add a label that will serve as a divider or tag in the context of a widget, sequence, or container.
	 */
	public DocInfo setContextDividerLabel( String label ) {
		contextLabel = new DocLabel( DocLabel.Type.dividertag, label );
		return this;
	}
	
	/**
	 * Copy the label of another docInfo. If the docInfo is null, do nothing.
	 * This makes it easier to write this docInfo:
	 * copyContextLabel( docInfoA ).copyAuxLabel( docInfoB )
	 */
	public DocInfo copyContextLabel( DocInfo docInfo ) {
		if ( docInfo != null && docInfo.contextLabel != null ) {
			contextLabel = docInfo.contextLabel.copy();
		}
		return this;
	}
	
	/**
	 * Add a label associated with a widget within the context of another row.
	 */
	public DocInfo setContextAssociatedLabel( String label ) {
		if ( !FlStringUtil.isNullOrEmpty( label ) ) {
			contextLabel = new DocLabel( DocLabel.Type.associated, label );
		}
		return this;
	}
	
	/**
	 * Add a fixed label in the context of another row.
	 */
	public DocInfo setContextFixedLabel( String label ) {
		if ( !FlStringUtil.isNullOrEmpty( label ) ) {
			contextLabel = new DocLabel( DocLabel.Type.fixed, label );
		}
		return this;
	}

	/**
	 * Copy label of another docInfo that will be attached to an auxiliary row.
	 * If another docInfo doesn't have a label to copy or is null, do nothing.
	 * This makes it easier to write this docInfo:
	 * copyContextLabel( docInfoA ).copyAuxLabel( docInfoB )
	 */
	public DocInfo copyAuxLabel( DocInfo docInfo ) {
		if ( docInfo != null && docInfo.auxLabel != null ) {
			auxLabel = docInfo.auxLabel.copy();
		}
		return this;
	}
	
	public DocInfo setAuxFixedLabel( String label ) {
		auxLabel = new DocLabel( DocLabel.Type.fixed, label );
		return this;
	}
	
	/**
	 * Add the label tag to be associated with this widget on its own row.
	 */
	public DocInfo setWidgetLabelTag( String key ) {
		widgetLabel = new DocLabel( DocLabel.Type.labeltag, key );
		return this;
	}
	
	/**
	 * Add the label tag and flag to be associated with this widget on its own row.
	 */
	public DocInfo setWidgetLabelTagWithFlag( String key, boolean flagged ) {
		widgetLabel = new DocLabel( DocLabel.Type.labeltag, key ).setFlagged( flagged );
		return this;
	}
	
	/**
	 * Add a widget label with a fixed text.
	 */
	public DocInfo setWidgetFixedLabel( String label ) {
		widgetLabel = new DocLabel( DocLabel.Type.fixed, label );
		return this;
	}
	
	/**
	 * Add a widget label with a fixed text and a flag.
	 */
	public DocInfo setWidgetFixedLabelWithFlag( String text, boolean flagged ) {
		if ( text == null ) {
			throw new RuntimeException( "Trying to set DocInfo label with null widget text." );
		}
		
		widgetLabel = new DocLabel( DocLabel.Type.fixed, text ).setFlagged( flagged );
		return this;
	}
	
	/**
	 * Add a label that represents a symbol.
	 */
	public DocInfo setWidgetSymbol( String symbol ) {
		widgetLabel = new DocLabel( DocLabel.Type.symbol, symbol );
		return this;
	}
	
	/**
	 * Add a label that references a symbol.
	 */
	public DocInfo setWidgetSymbolTag( String symbolRef ) {
		widgetLabel = new DocLabel( DocLabel.Type.symboltag, symbolRef );
		return this;
	}
	
	/**
	 * Add the label tag to be associated with this widget on its own row.
	 */
	public DocInfo setWidgetLabelTagPair( String longTag, String shortTag ) {
		widgetLabel = new DocLabel( DocLabel.Type.labeltag, longTag, DocLabel.Type.labeltag, shortTag );
		return this;
	}
	
	/**
	 * Add a widget label with a fixed long and short text.
	 */
	public DocInfo setWidgetFixedLabelPair( String longText, String shortText ) {
		widgetLabel = new DocLabel( DocLabel.Type.fixed, longText, DocLabel.Type.fixed, shortText );
		return this;
	}
	
	public DocLabel getWidgetLabel() {
		return widgetLabel;
	}
	
	public boolean hasWidgetLabel() { return widgetLabel != null; }
	
	public DocLabel getContextLabel() {
		return contextLabel;
	}
	
	public boolean hasFixedContextLabel(){
		return ( contextLabel != null && ( !contextLabel.isAssociated() ) );
	}
	
	public boolean hasAssociatedContextLabel() {
		return contextLabel != null && contextLabel.isAssociated();
	}
	
	public DocLabel getAuxLabel() {
		return auxLabel;
	}
	
	public boolean hasAuxLabel() { return auxLabel != null; }
	
	/**
	 * @return whether the DocInfo's widget label matches this label.
	 */
	public boolean matchesLabel( String rowLabel ) {
		if ( rowLabel == null || widgetLabel == null ) { return false; }
		
		return rowLabel.equals( widgetLabel.getRowLabel() ) || rowLabel.equals( widgetLabel.getColumnLabel() );
	}
	
	public DocInfo copy() {
		DocInfo result;
		try {
			result = (DocInfo) super.clone();
			if ( widgetLabel != null ) {
				result.widgetLabel = widgetLabel.copy();
			}
			if ( contextLabel != null ) {
				result.contextLabel = contextLabel.copy();
			}
			if ( auxLabel != null ) {
				result.auxLabel = auxLabel.copy();
			}
			return result;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder( "Doc info object\n" );
		sb.append( "Widget label:\n" );
		sb.append( String.valueOf( widgetLabel ) );
		sb.append( "Context label:\n" );
		sb.append( String.valueOf( contextLabel ) );
		return sb.toString();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
