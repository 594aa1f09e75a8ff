/*
 * Collects the parameters of a contract lookup through chained with-setters, each returning this
 * builder, and writes them as tagged fields in appendTo, which ContractMessage.build calls from
 * its writeBody. Getters expose the stored values unchanged, and nothing is checked until appendTo
 * runs.
 */
package contract;

import messages.fix.FixTags;
import org.json.JSONObject;
import utils.Logger;

public class ContractRequestBuilder {
	/**
	 * Not written by appendTo; AbstractContract.submit uses it as the name part of the target key.
	 */
	private String requestId;
	private String target;
	private SecType kind;
	private String option1;
	private String option2;
	private String option3;
	private String option4;
	private String option5;
	private String option6;
	private String option7;
	private JSONObject payload;

	public String getRequestId() {
		return this.requestId;
	}

	public String getOption1() {
		return this.option1;
	}

	public String getOption2() {
		return this.option2;
	}

	public String getOption3() {
		return this.option3;
	}

	public String getOption4() {
		return this.option4;
	}

	public String getOption5() {
		return this.option5;
	}

	public String getOption6() {
		return this.option6;
	}

	public String getOption7() {
		return this.option7;
	}

	public JSONObject getPayload() {
		return this.payload;
	}

	public ContractRequestBuilder withRequestId( String requestId1 ) {
		this.requestId = requestId1;
		return this;
	}

	public ContractRequestBuilder withTarget( String target1 ) {
		this.target = target1;
		return this;
	}

	public ContractRequestBuilder withKind( SecType kind1 ) {
		this.kind = kind1;
		return this;
	}

	public ContractRequestBuilder withOption1( String option1 ) {
		this.option1 = option1;
		return this;
	}

	public ContractRequestBuilder withOption2( String option2 ) {
		this.option2 = option2;
		return this;
	}

	public ContractRequestBuilder withOption3( String option3 ) {
		this.option3 = option3;
		return this;
	}

	public ContractRequestBuilder withOption4( String option4 ) {
		this.option4 = option4;
		return this;
	}

	public ContractRequestBuilder withOption5( String option5 ) {
		this.option5 = option5;
		return this;
	}

	public ContractRequestBuilder withOption6( String option6 ) {
		this.option6 = option6;
		return this;
	}

	public ContractRequestBuilder withOption7( String option7 ) {
		this.option7 = option7;
		return this;
	}

	public ContractRequestBuilder withPayload( JSONObject payload ) {
		this.payload = payload;
		return this;
	}

	/**
	 * kind must be set beforehand, since its toString is written unconditionally; the target tag
	 * is also always written.
	 */
	public void appendTo( StringBuffer out ) {
		FixTags.SEC_TYPE.append( out, kind.toString() );
		FixTags.CONTRACT_KEY.append( out, this.target );
        // Options are written only when non-empty, in the order 1, 3, 2, 4, 5, 6, 7, followed by
        // the payload as its JSON text when one is set.
        if ( Logger.isNotEmpty( (CharSequence) this.option1 )) FixTags.OPTION1.append( out, this.option1 );
        if ( Logger.isNotEmpty( (CharSequence) this.option3 )) FixTags.OPTION3.append( out, this.option3 );
        if ( Logger.isNotEmpty( (CharSequence) this.option2 )) FixTags.OPTION2.append( out, this.option2 );
        if ( Logger.isNotEmpty( (CharSequence) this.option4 )) FixTags.OPTION4.append( out, this.option4 );
        if ( Logger.isNotEmpty( (CharSequence) this.option5 )) FixTags.OPTION5.append( out, this.option5 );
        if ( Logger.isNotEmpty( (CharSequence) this.option6 )) FixTags.OPTION6.append( out, this.option6 );
        if ( Logger.isNotEmpty( (CharSequence) this.option7 )) FixTags.OPTION7.append( out, this.option7 );
		if ( this.payload != null ) FixTags.PAYLOAD.append( out, this.payload.toString() );
	}
}
