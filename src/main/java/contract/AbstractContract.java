/*
 * Drives resolution of one contract from a filter request. initialize copies the request into
 * fields, decides whether choices or lookups are still pending, and then either hands control to
 * onRetry or fetches details at once. Lookups go through the Control singleton using a key built
 * from these fields by buildSuffix, and each asynchronous reply is routed into an abstract hook
 * that a subclass implements. submit runs a mass lookup whose single result can feed
 * onSubjectLoaded, which in turn fetches details. runCommand and checkStrikes are separate
 * searches with their own hooks. Most queries read contractDetails, which only initialize sets, so
 * initialize must run first.
 */
package contract;

import account2.Control;
import utils.Logger;
import utils.MessageBuilder;
import utils.ObjectList;
import contract.SymbolSearchRequest.SearchType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractContract {
	/**
	 * Sec types that make a contract with no subject and no text eligible in isEligible; CFD is
	 * handled separately by isSpecialType.
	 */
	private static final List contractTypes = new ArrayList( Arrays.asList( new SecType[]{ SecType.FUTURE, SecType.OPTION,
			SecType.FUTURES_OPTION, SecType.WARRANT, SecType.FOREX, SecType.BAG, SecType.BOND }));
	/**
	 * Sec types for which canAutoRetry can be true, and so shouldRefresh can ask for a refresh,
	 * while extra is still null.
	 */
	private static final List strictTypes = new ArrayList( Arrays.asList( new SecType[]{ SecType.OPTION, SecType.FUTURES_OPTION,
			SecType.WARRANT }));

	private ContractDetails contractDetails;
	private ComboGroup owner;
	private String primaryName;
	private String secondaryName;
	private ContractDescription subject;
	private String hint;
	private String extra;
	private contract.ContractDetails response;

	/**
	 * Cached result of shouldRefresh, set by initialize; it sends initialize to onRetry and makes
	 * submit pass every mass result to onMassResult.
	 */
	private boolean needsRefresh;
	private int count;
	private SecType type;
	private AssetClass kind;
	private String text;
	private boolean flagged;

	protected abstract boolean checkEligibility();

	protected abstract void onFetched();

	/**
	 * Read-only snapshot of a ContractFilterRequest taken in initialize; answered is the only
	 * non-final field, and this class never reassigns it.
	 */
	public static class ContractDetails {
		private final TypeGroupSection.ValueList candidates;
		private final boolean wildcard;
		private final ObjectList items;
		private final String identifier;
		private final String alias;
		private final int level;
		private final String suffix;
		private boolean answered;

		public ObjectList getItems() {
			return items;
		}

		public TypeGroupSection.ValueList<String> getCandidates() {
			return candidates;
		}

		public String getIdentifier() {
			return this.identifier;
		}

		public String getAlias() {
			return this.alias;
		}

		public int getLevel() {
			return this.level;
		}

		public String getSuffix() {
			return this.suffix;
		}

		public boolean isWildcard() {
			return wildcard;
		}

		/** The sec type the filter is for (the request's tag). */
		public String getSecType() {
			return identifier;
		}

		/** The symbols offered for the first choice. */
		public TypeGroupSection.ValueList<String> getSymbolOptions() {
			return getCandidates();
		}

		/** The expiries offered for the second choice. */
		@SuppressWarnings("unchecked")
		public List<String> getExpiries() {
			return (List<String>) items;
		}

		public boolean isAnswered() {
			return answered;
		}

		ContractDetails( ContractFilterRequest request ) {
			this.candidates = request.getGroupList();
			ObjectList list = request.getValueList();
			// A value list holding exactly one "*" counts as a wildcard, and items then becomes an
			// empty list, so hasSecondaryCandidates is false and no secondary name is preselected.
			// Example: ["*"] gives wildcard true and items [], while ["*", "X"] keeps both
			// entries.
			this.wildcard = !Logger.isEmpty( list ) && ( list.size() == 1 && Logger.equal( list.get( 0 ), "*" ) );
			this.items = this.wildcard ? new ObjectList() : list;
			this.identifier = request.getRequestTag();
			this.alias = request.getHeader();
			this.level = request.getTypeId();
			this.suffix = request.getSymbolSpec();
			this.answered = request.isSelected();
		}
	}

	public ContractDetails getContractDetails() {
		return this.contractDetails;
	}

	public ComboGroup getOwner() {
		return this.owner;
	}

	public String getPrimaryName() {
		return this.primaryName;
	}

	public String getSecondaryName() {
		return this.secondaryName;
	}

	public ContractDescription getSubject() {
		return this.subject;
	}
	

	public String getHint() {
		return this.hint;
	}

	public String getExtra() {
		return this.extra;
	}

	public contract.ContractDetails getResponse() {
		return this.response;
	}

	public SecType getType() {
		return this.type;
	}

	public AssetClass getKind() {
		return this.kind;
	}

	public String getText() {
		return this.text;
	}

	public boolean isFlagged() {
		return this.flagged;
	}

	public void setPrimaryName( String primaryName ) {
		this.primaryName = primaryName;
	}

	public void setSecondaryName( String secondaryName ) {
		this.secondaryName = secondaryName;
	}

	public void setSubject( ContractDescription subject ) {
		this.subject = subject;
	}

	public void setHint( String hint ) {
		this.hint = hint;
	}

	public void setExtra( String extra ) {
		this.extra = extra;
	}

	public boolean isNoType() {
        return Logger.equal( SecType.BOND, this.type );
	}

	/**
	 * True only while no extra is set and the type is option, futures option or warrant.
	 */
	public boolean canAutoRetry() {
		return ( this.extra == null ) && strictTypes.contains( this.type );
	}

	/**
	 * A non-empty text wins as the key; otherwise the key is built from the reference number, the
	 * subject symbol and primaryName.
	 */
	public String getDisplayKey() {
        return Logger.isNotEmpty( (CharSequence) this.text ) ? this.text: buildSuffix( this.primaryName );
	}

	// Builds "<id>[:CF:<label>][@<name>]"
	private String buildSuffix( String primaryName ) {
		// The reference is count when set, otherwise the subject's conid, or the owner's id when
		// there is no subject; an unset reference is left out. Example: count unset, a subject
		// with conid 1234 and symbol X, and name ABC give "1234:CF:X@ABC"; with no subject and
		// owner id 7 the result is "7@ABC".
		int ref;
		if ( !Logger.isUnset( this.count )) {
			ref = this.count;
		}
		else {
			if ( this.subject == null ) {
				ref = this.owner.getId();
			}
			else {
				ref = this.subject.getConid();
			}
		}

		String label = this.subject != null ? this.subject.getSymbol() : null;
		StringBuilder sb = new StringBuilder();
		if ( !Logger.isUnset( ref )) sb.append( ref );
		if ( Logger.isNotEmpty( (CharSequence) label )) sb.append( ":CF:" ).append( label );
		if ( Logger.isNotEmpty( (CharSequence) primaryName )) sb.append( '@' ).append( primaryName );
		return sb.toString();
	}

	public boolean hasSecondaryCandidates() {
		// False once a secondary name is chosen, or when the value list was a wildcard, since
		// items is then empty.
		return this.secondaryName == null && !this.contractDetails.getItems().isEmpty();
	}

	public boolean hasPrimaryCandidates() {
		return this.primaryName == null && !this.contractDetails.getCandidates().getValues().isEmpty();
	}

	/**
	 * Eligible only with no text and no subject, and either a type from contractTypes or CFD with
	 * count unset.
	 */
	public boolean isEligible() {
        return Logger.isEmpty( (CharSequence) this.text ) && ( this.subject == null && ( contractTypes.contains( this.type ) || isSpecialType() ));
	}

	private boolean isSpecialType() {
        return SecType.CFD.equals( this.type ) && Logger.isUnset( this.count ) && Logger.isEmpty( (CharSequence) this.text );
	}

	/**
	 * forward selects the reply path: true passes details to onContract, false stores them as
	 * response and calls onFetched. Both paths send failures to onError, and onStep(4) is
	 * signalled before the request goes out.
	 */
	public void fetchContract( boolean forward ) {
		onStep( 4 );
		String key = getDisplayKey();
		Control.getInstance()
				.findContractSimple( key )
				.requestDetails( forward ? new ContractCallback() {
					@Override
					public void onSuccess( contract.ContractDetails details ) {
						AbstractContract.this.onContract( details );
					}

					@Override
					public void onFailure( String message ) {
						AbstractContract.this.onError( message );
					}
				} : new ContractCallback() {
					@Override
					public void onSuccess( contract.ContractDetails details ) {
						AbstractContract.this.response = details;
						AbstractContract.this.onFetched();
					}

					@Override
					public void onFailure( String message ) {
						AbstractContract.this.onError( message );
					}
				}, null );
	}

	protected abstract void onContract( contract.ContractDetails details );

	public void init( ComboGroup origin, ContractFilterRequest details, boolean retry ) {
		initialize( origin, details, false, retry );
	}

	/**
	 * Order matters: every field shouldRefresh reads (names, extra, type, text) is assigned before
	 * computeNeedsRefresh, and the hooks run last so they see the finished state. With passtrough
	 * true the fields are set but no hook or fetch starts.
	 */
	protected void initialize( ComboGroup origin, ContractFilterRequest details, boolean passtrough, boolean retry ) {
		this.contractDetails = new ContractDetails( details );
		this.owner = origin;
		TypeGroupSection.ValueList<String> list = this.contractDetails.getCandidates();
		// A name is preselected only when exactly one choice is offered; zero or several leave it
		// null, so the candidate checks report a pending choice.
		this.primaryName = list.getValues().size() == 1 ? (String) list.getValues().get( 0 ): null;
		this.secondaryName = this.contractDetails.getItems().size() == 1 ? (String)this.contractDetails.getItems().get( 0 ): null;
		this.extra = null;
		this.hint = null;
		this.type = SecType.fromCode( this.contractDetails.getIdentifier() );
		this.count = this.contractDetails.getLevel();
		this.text = this.contractDetails.getSuffix();
		this.kind = AssetClass.fromCode( this.contractDetails.getAlias() );
		computeNeedsRefresh();
		this.flagged = this.contractDetails.isAnswered();
		// The else binds to the inner if: without passtrough, needsRefresh or eligibility leads to
		// onRetry, and otherwise details are fetched at once, with retry passed as fetchContract's
		// forward flag.
		if ( !passtrough ) if ( !( !this.needsRefresh && !isEligible() )) {
			onRetry( retry );
		}
		else fetchContract( retry );
	}

	protected abstract void onRetry( boolean paramBoolean );

	protected void computeNeedsRefresh() {
		this.needsRefresh = shouldRefresh();
	}

	protected boolean shouldRefresh() {
        // A non-empty text means the key is already known, so no refresh is reported whatever the
        // candidates are.
        return ( Logger.isEmpty( (CharSequence) this.text )) && ( hasPrimaryCandidates() || hasSecondaryCandidates() || canAutoRetry() || checkEligibility());
	}

	protected abstract void onStep( int paramInt );

	/**
	 * Only the two names, extra and type are cleared; needsRefresh, subject, text and count keep
	 * their values.
	 */
	public void reset() {
		this.secondaryName = null;
		this.primaryName = null;
		this.extra = null;
		this.type = null;
	}

	public void submit( final ContractRequestBuilder request ) {
		// The request id becomes the name part of the key, and the request's kind is overwritten
		// with this contract's type.
		request.withTarget( buildSuffix( request.getRequestId() )).withKind( this.type );
		Control.getInstance().sendRequestWithCallback( request, new MassContractCallback() {
			@Override
			public void onSuccess( TypeGroupSection msg ) {
                if ( Logger.isDebug() ) Logger.debug( MessageBuilder.concat( "MassContracts OK: ", msg ));
				int count = msg.getItemCount();
				// A single item is taken as the subject only when no refresh is pending;
				// otherwise, or for zero or several items, the subclass decides in onMassResult.
				// Example: needsRefresh false and one item lead to onSubjectLoaded, which fetches
				// details with forward false.
				if ( AbstractContract.this.needsRefresh || count != 1 ) AbstractContract.this.onMassResult( request, msg );
				else {
					ContractDescription cd = msg.getFirstItem();
					AbstractContract.this.onSubjectLoaded( cd );
				}
			}

			@Override
			public void onFailure( String message ) {
                if ( Logger.isDebug() ) Logger.debug( MessageBuilder.concat( (Object) "MassContracts FAIL: ", (Object) message ));
				AbstractContract.this.onMassError( message );
			}
		} );
	}

	protected abstract void onMassResult( ContractRequestBuilder paramContractRequestBuilder, TypeGroupSection paramTypeGroupSection );

	/**
	 * Signals onStep(1), then runs the search through Control; text is captured so both hooks and
	 * the failure log name the search that replied.
	 */
	public void runCommand( final String text, SearchType searchType, String dataCode ) {
		onStep( 1 );
		CommandCallback callback = new CommandCallback() {
			@Override
			public void onFailure( String message ) {
                Logger.warn( MessageBuilder.concat( "ContractCommand.fail for text '", text, "', reason=", message ));
				AbstractContract.this.onCommandFail( text, message );
			}

			@Override
			public void onSuccess( ContractList message ) {
                if ( Logger.isDebug() ) Logger.debug( MessageBuilder.concat( "ContractCommand.OK message=", message ));
				AbstractContract.this.onCommandOk( text, message );
			}
		};
		Control.getInstance().requestContractData( text, searchType, dataCode, callback );
	}

	protected abstract void onCommandFail( String paramString1, String paramString2 );

	protected abstract void onCommandOk( String paramString, ContractList paramContractList );

	/**
	 * A null description clears the subject without fetching; a non-null one triggers
	 * fetchContract(false), which ends in response and onFetched.
	 */
	public void onSubjectLoaded( ContractDescription cd ) {
		this.subject = cd;
		if ( cd != null ) {
			fetchContract( false );
		}
	}

	protected abstract void onNotice( String paramString );

	public void checkStrikes( final String filter, final String tag ) {
		// The filter becomes the name part of the key, as in submit; filter and tag go back
		// unchanged to onStrikes so the subclass can match the reply to its request.
		String suffix = buildSuffix( filter );
		Control.getInstance().sendOrderStatus( suffix, this.type, tag, new StrikesCallback() {
			@Override
			public void onStrikesChanged( ObjectList items, ObjectList strikes ) {
				AbstractContract.this.onStrikes( filter, tag, items, strikes );
			}

			@Override
			public void onFailure( String message ) {
                Logger.warn( MessageBuilder.concat( (Object) "StrikesCommand.fail reason=", (Object) message ));
				AbstractContract.this.onStrikesError( message );
			}
		} );
	}

	protected abstract void onStrikes( String paramString1, String paramString2, ObjectList paramObjectList1, ObjectList paramObjectList2 );

	protected abstract void onStrikesError( String message );

	protected abstract void onMassError( String message );

	protected abstract void onError( String message );

	/**
	 * Copies every field except flagged onto clone; contractDetails, owner, subject and response
	 * are shared references, not copies.
	 */
	protected void copyTo( AbstractContract clone ) {
		clone.contractDetails = this.contractDetails;
		clone.owner = this.owner;
		clone.primaryName = this.primaryName;
		clone.secondaryName = this.secondaryName;
		clone.subject = this.subject;
		clone.hint = this.hint;
		clone.extra = this.extra;
		clone.response = this.response;
		clone.needsRefresh = this.needsRefresh;
		clone.count = this.count;
		clone.type = this.type;
		clone.kind = this.kind;
		clone.text = this.text;
	}
}
