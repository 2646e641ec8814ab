<#-- Resource isolation (RIF): the trusted domain, the peripherals' RISUP settings, the masters'
     RIMU settings, the global locks and the memory firewalls' regions, each as its table rows. -->
<@header/>
<#assign rif = mx.peripheralRIFParams>
<#if !rif?has_content>
/* no RIF configuration */
<#else>

/* TDCID: ${mx.contextTDCID} */
&rifsc {
<#list rif as table, rows>
	/* ${table} */
<#list rows as key, row>
	/* ${key}: ${row?join(", ")} */
</#list>
</#list>
};
</#if>
