<#-- Reserved memory (v1.0): the whole DDR. -->
<@header/>
<#if mx.ddrConfigs.general??>
/ {
	reserved-memory {
		#address-cells = <2>;
		#size-cells = <2>;
		ranges;
	};
};
</#if>
