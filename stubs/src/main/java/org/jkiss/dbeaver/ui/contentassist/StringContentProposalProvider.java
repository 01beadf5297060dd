/*
 * Stand-in for the host application's API (the real host is not available): written from the
 * plug-in's callers, with only the members that they use.
 */
package org.jkiss.dbeaver.ui.contentassist;

import java.util.Arrays;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

/** Fixed proposals, filtered by the word typed before the caret (case-insensitive). */
public class StringContentProposalProvider implements IContentProposalProvider {
    private final String[] proposals;

    public StringContentProposalProvider(String... proposals) {
        this.proposals = proposals;
    }

    @Override
    public IContentProposal[] getProposals(String contents, int position) {
        String word = contents.substring(SmartTextContentAdapter.wordStart(contents, position), Math.min(position, contents.length())).toLowerCase();
        return Arrays.stream(proposals)
            .filter(proposal -> proposal.toLowerCase().startsWith(word))
            .map(ContentProposal::new)
            .toArray(IContentProposal[]::new);
    }
}
