package syrerix.editors;

import ic.doc.ltsa.eclipse.fsp.FSPCompletionProcessor;
import ic.doc.ltsa.eclipse.fsp.FSPDoubleClickStrategy;
import ic.doc.ltsa.eclipse.fsp.FSPWordStrategy;
import ic.doc.ltsa.eclipse.utils.FSPColorProvider;

import syrerix.syrerixPlugin;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.ContentFormatter;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.formatter.IFormattingStrategy;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/*
 * Configuration for LTSA SourceViewer which implements functionality for editor 
 */

public class FSPEditorSourceViewerConfiguration 
    extends SourceViewerConfiguration {
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		ContentAssistant contentAssistant = new ContentAssistant();
		/*ContentAssistant provides support for displaying content assist proposals and context information
		 * in light weight popup windows
		 */
		
		/*Install the FSP completion processor for the default content type and for fsp code*/
		contentAssistant.setContentAssistProcessor(new FSPCompletionProcessor(),IDocument.DEFAULT_CONTENT_TYPE);
		// IDocument.DEFAULT_CONTENT_TYPE is the JFace default content type, and "sql_code" must
		// match a type the document provider gives its partitioner. Comment partitions get no
		// processor, so no proposals appear inside comments.
		contentAssistant.setContentAssistProcessor(new FSPCompletionProcessor(), "sql_code");
		
		/*Turn on Auto Activation*/
		contentAssistant.enableAutoActivation(true);
		/*Auto activation delay in milliseconds*/
		contentAssistant.setAutoActivationDelay(500);
		
		/*Orientation of the proposal popup*/
		contentAssistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
		
		/*Orientation of the context information popup*/
		contentAssistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_BELOW);
		
		/*Background color used for the context info popup*/
		final Color back = syrerixPlugin.getDefault().getFSPColorProvider().getColor(new RGB(0, 191, 255));
		// The colour comes from the plugin's shared FSPColorProvider rather than being created
		// here.
		contentAssistant.setContextInformationPopupBackground(back);
		return contentAssistant;
	}
	
	/*
	 * @see SourceViewerConfiguration#getDoubleClickStrategy
	 */
	public ITextDoubleClickStrategy getDoubleClickStrategy(
		ISourceViewer sourceViewer,
		String contentType) {
		// The same strategy is returned for every content type, including comment partitions.
		return new FSPDoubleClickStrategy();
	}
	
	
	/* 
	 * Get the Presentation Reconciler assigned to FSP Configuration 
	 */
	public IPresentationReconciler getPresentationReconciler(
		ISourceViewer sourceViewer) {
		// Each content type needs both a damager and a repairer; a type left unregistered is not
		// recoloured after an edit.
		PresentationReconciler reconciler = new PresentationReconciler();
		DefaultDamagerRepairer dr;
		dr = new DefaultDamagerRepairer(LTSATextEditor.getFSPCodeScanner());
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
		// This scanner has no rules, so every character of a comment partition gets the default
		// token in the multi-line comment colour.
		RuleBasedScanner multiLineScanner = new RuleBasedScanner();
		multiLineScanner.setDefaultReturnToken(
			new Token(
							new TextAttribute(syrerixPlugin.getDefault().getFSPColorProvider().getColor(FSPColorProvider.MULTI_LINE_COMMENT))));
		dr = new DefaultDamagerRepairer(multiLineScanner);
		reconciler.setDamager(dr, "sql_multiline_comment");
		reconciler.setRepairer(dr, "sql_multiline_comment");
		// This is a separate damager-repairer but it uses the same code scanner, so code and
		// default partitions are coloured alike.
		dr = new DefaultDamagerRepairer(LTSATextEditor.getFSPCodeScanner());
		reconciler.setDamager(dr, "sql_code");
		reconciler.setRepairer(dr, "sql_code");
		return reconciler;
	}
	/**
	 * Allows the formation of keywords and fsp code; used for when 
	 * highlighting a word.
	 */
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) 
	{
		// Only default-content-type partitions get a formatting strategy; "sql_code" and comment
		// partitions are left unformatted.
		ContentFormatter formatter = new ContentFormatter();
		IFormattingStrategy keyword = new FSPWordStrategy();
		formatter.setFormattingStrategy(keyword, IDocument.DEFAULT_CONTENT_TYPE);
		return formatter;
	}
	
	
	}
